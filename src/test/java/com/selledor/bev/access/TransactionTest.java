/*
 * Tests the transactions built by the app's ITransactionFactory. run() executes one and blocks
 * until the listener is told, returning null for success or the reported error. session() signs in
 * through SessionController and waits first for the tokens and then for the user id, because the
 * id request needs the tokens. The tests cover four things: the error each type maps when there is
 * no live token, the PIN token a remote command needs, a network failure reported exactly once on
 * the main thread, and a transaction refusing a second execute.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.selledor.bev.access.api.interfaces.SessionController;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.ITransactionFactory;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.api.transactions.Authenticate;
import com.selledor.bev.access.api.transactions.GetPoiAttributes;
import com.selledor.bev.access.api.transactions.GetServiceStatus;
import com.selledor.bev.access.api.transactions.HonkAndBlink;
import com.selledor.bev.access.api.transactions.OAuthCreateTokenTransaction;
import com.selledor.bev.access.api.transactions.OAuthRenewTokenTransaction;
import com.selledor.bev.access.app.models.Authentication;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.VehicleServices;
import com.selledor.bev.access.app.models.WakeUpTime;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/** The transactions TransactionFactory makes, run as IF9Processor runs them, against the stand-ins. */
public class TransactionTest extends AppTestCase {
	static final String VIN = "1FABEV0A1KT000101";

	RoboInjector injector;
	IPreferences prefs;
	ITransactionFactory factory;

	@Before
	public void setUpFactory() {
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(IPreferences.class);
		factory = injector.getInstance(ITransactionFactory.class);
	}

	/** Signs in through the app's authorizer (tokens, then the user id) and selects the vehicle. */
	private void session(String user, String password, String vin) {
		SessionController session = injector.getInstance(SessionController.class);
		session.login(user, password);
		waitUntil("the tokens", () -> prefs.getAccessToken() != null);
		session.getUserId();
		waitUntil("the user id", () -> prefs.getUserId() != null);
		prefs.setSelectedVehicle(vin);
	}

	private Transaction create(Transaction.Type type) {
		return factory.create(type);
	}

	/** Runs the transaction: null when it told success, else the error it told. */
	private static TransactionError run(Transaction transaction) {
		// One-element arrays let the anonymous listener write results despite capturing only
		// effectively final locals. told separates a success, which leaves error null, from no
		// answer yet.
		TransactionError[] error = new TransactionError[1];
		boolean[] told = new boolean[1];
		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionSuccessful(Transaction t) {
				told[0] = true;
			}

			@Override
			public void onTransactionError(Transaction t, TransactionError e) {
				error[0] = e;
				told[0] = true;
			}
		});
		// If neither callback ever comes, the wait fails instead of returning null as a success.
		waitUntil("the answer", () -> told[0]);
		return error[0];
	}

	@Test
	public void withoutLiveTokenEachTypeReportsTheErrorItMaps() {
		// The user and vehicle are set by hand without signing in, so every request below goes out
		// with no live token.
		prefs.setUserLoginId("anna.rossi");
		prefs.setUserId("U1001");
		prefs.setSelectedVehicle(VIN);
		// Transactions that need inputs are given them, so that their failure comes from the token
		// and not from a missing argument.
		Authenticate authenticate = (Authenticate) create(Transaction.Type.AUTHENTICATE);
		authenticate.setPinCode("1234");
		authenticate.setServiceType(Operation.Type.DOOR_LOCK);
		POI station = new POI();
		station.id = "C-201";
		GetPoiAttributes attributes = (GetPoiAttributes) create(Transaction.Type.GET_POI_ATTRIBUTES);
		attributes.setPoi(station);
		OAuthRenewTokenTransaction renew = (OAuthRenewTokenTransaction) create(Transaction.Type.RENEW_TOKEN);
		renew.setRenewToken("revoked");
		// The mapping differs by type. GET_USER_ID and DOOR_LOCK report UNKNOWN_ERROR,
		// AUTHENTICATE reports INVALID_CREDENTIALS, and the rest report NOT_AUTHORIZED.
		assertEquals(TransactionError.UNKNOWN_ERROR, run(create(Transaction.Type.GET_USER_ID)));
		assertEquals(TransactionError.UNKNOWN_ERROR, run(create(Transaction.Type.DOOR_LOCK)));
		assertEquals(TransactionError.NOT_AUTHORIZED, run(create(Transaction.Type.CHARGE_ON)));
		assertEquals(TransactionError.NOT_AUTHORIZED, run(attributes));
		assertEquals(TransactionError.INVALID_CREDENTIALS, run(authenticate));
		assertEquals(TransactionError.NOT_AUTHORIZED, run(create(Transaction.Type.REGISTER_MOBILE)));
		assertEquals(TransactionError.NOT_AUTHORIZED, run(renew));
	}

	@Test
	public void commandNeedsPinTokenNamesItsServiceAndIsRefusedWhileItRuns() throws Exception {
		session("anna.rossi", "anna-pass-1", VIN);
		// Even with a signed-in session, a honk without a PIN token is refused.
		assertEquals(TransactionError.NOT_AUTHORIZED, run(honk(null)));
		Authenticate authenticate = (Authenticate) create(Transaction.Type.AUTHENTICATE);
		authenticate.setPinCode("1234");
		authenticate.setServiceType(Operation.Type.HONK_BLINK);
		// An AUTHENTICATE for HONK_BLINK answers with a body from which Authentication parses the
		// token the command needs.
		assertNull(run(authenticate));
		String token = Authentication.parseFrom(authenticate.getResponseBody()).token;
		HonkAndBlink honk = honk(token);
		assertNull(run(honk));
		String uri = honk.getResponseHeader("Location");
		assertTrue(uri, uri.startsWith("http://api.example:8081/if9/v1/vehicles/" + VIN + "/services/"));
		// The started service's id is the last segment of the Location URI.
		String id = uri.substring(uri.lastIndexOf('/') + 1);
		// A second honk while the first is still running is refused.
		assertEquals(TransactionError.SERVICE_ALREADY_STARTED, run(honk(token)));
		Transaction services = create(Transaction.Type.VEHICLE_SERVICES);
		assertNull(run(services));
		// The vehicle's service list then holds exactly the one started service.
		assertEquals(List.of(id), VehicleServices.parseFrom(services.getResponseBody()).services);
		GetServiceStatus status = (GetServiceStatus) create(Transaction.Type.SERVICE_STATUS);
		status.setServiceId(id);
		assertNull(run(status));
		ServiceStatus.Manager statuses = injector.getInstance(ServiceStatus.Manager.class);
		assertEquals(ServiceStatus.STATUS_SUCCESSFUL, statuses.create(status.getResponseBody()).status);
		GetServiceStatus unknown = (GetServiceStatus) create(Transaction.Type.SERVICE_STATUS);
		// Appending "9" gives an id the server does not know.
		unknown.setServiceId(id + "9");
		assertEquals(TransactionError.UNKNOWN_VEHICLE_OR_SERVICE, run(unknown));
	}

	/** An authorization request the network fails is told once, as that failure, on the main thread. */
	@Test
	public void failedAuthorizationRequestIsToldOnceOnTheMainThread() {
		OAuthCreateTokenTransaction login = (OAuthCreateTokenTransaction) create(Transaction.Type.CREATE_TOKEN);
		login.setCredentials("anna.rossi", "anna-pass-1");
		// The mRestMethod field is replaced by reflection with a proxy that throws
		// ConnectException for every call, so the request fails without touching the network.
		ReflectionHelpers.setField(login, "mRestMethod", Proxy.newProxyInstance(RequestSender.class.getClassLoader(),
				new Class<?>[] { RequestSender.class }, (proxy, method, args) -> {
					throw new ConnectException();
				}));
		Thread main = Thread.currentThread();
		// A Vector is used because its methods are synchronized and the callback may run on
		// another thread. Each entry records whether it was told off the main thread.
		List<String> told = new Vector<>();
		login.execute(new TransactionListener() {
			@Override
			public void onTransactionSuccessful(Transaction t) {
				told.add("success");
			}

			@Override
			public void onTransactionError(Transaction t, TransactionError e) {
				told.add(e + (Thread.currentThread() == main ? "" : " off the main thread"));
			}
		});
		// The test waits for isTerminated instead of a callback, so that a second callback or a
		// missing one would show in the list. The list must be exactly ["NETWORK_ERROR"].
		waitUntil("the request's end", login::isTerminated);
		assertEquals(List.of("NETWORK_ERROR"), told);
	}

	/** Honk and blink from beside the car, with the PIN token given. */
	private HonkAndBlink honk(String token) {
		HonkAndBlink honk = (HonkAndBlink) create(Transaction.Type.HONK_BLINK);
		// The fixed location is sent with the command along with the token.
		Location here = new Location("gps");
		here.setLatitude(37.7955);
		here.setLongitude(-122.3937);
		honk.setLocation(here);
		honk.setAuthenticationToken(token);
		return honk;
	}

	@Test
	public void vehicleReadsTellNoPositionSleepAndUnknownVehicleAndRunOnce() throws Exception {
		session("bruno.bianchi", "bruno-pass-2", "1FABEV0A1KT000203");
		// This user's vehicle answers GET_POSITION with NO_CONTENT, which is reported as an error.
		assertEquals(TransactionError.NO_CONTENT, run(create(Transaction.Type.GET_POSITION)));
		Transaction wakeUp = create(Transaction.Type.GET_WAKEUP_TIME);
		assertNull(run(wakeUp));
		WakeUpTime time = WakeUpTime.parseFrom(wakeUp.getResponseBody());
		assertEquals("ON", time.state);
		// The wake-up time parsed as UTC must lie in the future.
		assertTrue(Utils.parseUTCDate(time.wakeupTime).after(new Date()));
		// A transaction runs only once: a second execute throws IllegalStateException even before
		// any listener is used.
		assertThrows(IllegalStateException.class, () -> wakeUp.execute(null));
		// The first VIN is not among this user's vehicles, so both reads report UNKNOWN_VEHICLE.
		prefs.setSelectedVehicle(VIN);
		assertEquals(TransactionError.UNKNOWN_VEHICLE, run(create(Transaction.Type.VEHICLE_STATUS)));
		assertEquals(TransactionError.UNKNOWN_VEHICLE, run(create(Transaction.Type.GET_POSITION)));
	}
}
