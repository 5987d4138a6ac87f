/*
 * Tests the Manager classes of the model layer by feeding them JSON shaped like server answers and
 * reading back what they stored. Every Manager comes from the app's RoboGuice injector, so all of
 * them share the IPreferences that selectVehicle sets before each test. Reads that depend on the
 * selected vehicle, such as the vehicle status, follow that preference rather than the payload.
 * The tests check three rules: a refused payload throws ModelParseException and leaves the stored
 * rows as they were, a later set replaces what an earlier one stored, and a lookup of an absent
 * row throws InstanceNotFoundException.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.IPreferences;

import org.junit.Before;
import org.junit.Test;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/** The models kept in the database through their Managers, as the presenters and the poller use them. */
public class ModelTest extends AppTestCase {
	/**
	 * The status JSON below carries vin 'X', yet the status comes back with this VIN, so the
	 * stored status is tied to the selected vehicle and not to the payload's field.
	 */
	static final String VIN = "1FABEV0A1KT000101";

	RoboInjector injector;
	IPreferences prefs;

	/**
	 * This must run before each test, because the status Manager reads and writes under the
	 * selected vehicle.
	 */
	@Before
	public void selectVehicle() {
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(IPreferences.class);
		prefs.setSelectedVehicle(VIN);
	}

	@Test
	public void statusFromServerJsonComesBackWholeForItsVehicleOnly() throws Exception {
		VehicleStatus.Manager statuses = injector.getInstance(VehicleStatus.Manager.class);
		String json = "{'vin':'X','stateOfCharge':72,'pluggedIn':true,'charging':false,'preconditioning':true,"
				+ "'odometer':1523400,'trip1AverageEnergyUsed':0.17,'statusTimestamp':'2024-05-01T10:00:00+0000',"
				+ "'reportCard':{'items':[{'itemKey':'DOOR_LOCK_STATUS','value':'LOCKED'}]},"
				+ "'tyrepressure':{'frontRightTyrePressure':1900,'frontRightTyreStatus':'Low'}}";
		// Only the charge changes, because no other value in the payload contains "72". The first
		// set stores 10 and the second stores 72, so the 72 read below shows that a later set
		// replaces the earlier status instead of adding a second one.
		statuses.set(json.replace("72", "10"));
		statuses.set(json);
		VehicleStatus status = statuses.get();
		assertEquals(VIN, status.vin);
		assertEquals(72, status.stateOfCharge);
		assertEquals(1523400, status.odometer);
		assertTrue(status.pluggedIn && status.preconditioning && !status.charging);
		// A delta of 0 requires the parsed float to equal the float literal 0.17f exactly.
		assertEquals(0.17f, status.trip1AverageEnergyUsed, 0);
		assertEquals("LOCKED", status.reportCard.items.get(0).value);
		assertEquals(1900, status.tyrepressure.frontRightTyrePressure);
		assertEquals("Low", status.tyrepressure.frontRightTyreStatus);
		// a bad answer is refused and the stored status stays
		assertThrows(ModelParseException.class, () -> statuses.set("{'stateOfCharge':'full'}"));
		assertEquals(72, statuses.get().stateOfCharge);
		// No status was stored under the second VIN, so get() returns null once that vehicle is
		// selected.
		prefs.setSelectedVehicle("1FABEV0A1KT000102");
		assertNull(statuses.get());
	}

	@Test
	public void stationsComeBackByTypeAndServerIdWithTheirPorts() throws Exception {
		POI.Manager pois = injector.getInstance(POI.Manager.class);
		// setPoi stores POI rows, and both station setters store CHARGE_STATION rows. Two stations
		// plus one station therefore give the 3 below.
		pois.setPoi("{'pois':[{'id':'P-101','name':'Ferry Building'}]}");
		pois.setChargeStations("{'pois':[" + station("C-201") + "," + station("C-202") + "]}");
		pois.setNRELChargeStations("{'pois':[" + station("N-1") + "]}");
		assertEquals(3, pois.all(POI.Type.CHARGE_STATION).size());
		assertEquals(1, pois.all(POI.Type.POI).size());
		// The lookup goes by the server id that the JSON gives as 'id'.
		POI found = pois.findByIf9Id("C-202");
		assertEquals(POI.Type.CHARGE_STATION, found.type);
		assertEquals("San Francisco", found.address.city);
		assertEquals(-122.399, found.geoPosition.lng, 0);
		// The station's attributes are name/value pairs. PRICE becomes price, TOTAL_LEVEL2 "6"
		// becomes level_2_total 6, and PORTS_AVAILABLE_LEVEL_2 "2" becomes level_2_available 2.
		assertEquals("$0.30/kWh", found.price);
		assertEquals(6, found.level_2_total);
		assertEquals(2, found.level_2_available);
		// a new search replaces the stations only
		pois.setChargeStations("{'pois':[" + station("C-203") + "]}");
		assertEquals(1, pois.all(POI.Type.CHARGE_STATION).size());
		assertEquals("P-101", pois.all(POI.Type.POI).get(0).id);
		assertThrows(InstanceNotFoundException.class, () -> pois.findByIf9Id("C-201"));
		// Here 'pois' is an object where an array is expected.
		assertThrows(ModelParseException.class, () -> pois.setPoi("{'pois':{}}"));
		// a payload that parses to nothing is refused too, and the stored places stay
		assertThrows(ModelParseException.class, () -> pois.setPoi("null"));
		assertEquals("P-101", pois.all(POI.Type.POI).get(0).id);
	}

	@Test
	public void vehiclesAreReplacedOnlyByAList() throws Exception {
		Vehicle.Manager vehicles = injector.getInstance(Vehicle.Manager.class);
		vehicles.setUserVehicles("{'vehicles':[{'userId':'U1001','vin':'" + VIN + "','role':'owner'}]}");
		// A blank payload is refused, and the vehicle list stored just before it survives.
		assertThrows(ModelParseException.class, () -> vehicles.setUserVehicles(" "));
		assertEquals(VIN, vehicles.all().get(0).vin);
	}

	/**
	 * Builds one charge-station object with the given id. Every station shares the same name,
	 * address, position and attributes, so only the id tells them apart.
	 */
	private static String station(String id) {
		return "{'id':'" + id + "','name':'Garage','address':{'city':'San Francisco'},"
				+ "'geoPosition':{'lat':37.7952,'lng':-122.399},'poiAttributes':{'attribute':["
				+ "{'name':'PRICE','value':'$0.30/kWh'},{'name':'TOTAL_LEVEL2','value':'6'},"
				+ "{'name':'PORTS_AVAILABLE_LEVEL_2','value':'2'}]}}";
	}

	@Test
	public void serviceFromItsUriIsFoundCountedUpdatedByItsStatusAndDeleted() throws Exception {
		ServiceStatus.Manager services = injector.getInstance(ServiceStatus.Manager.class);
		// The service id 42 is taken from the URI's last segment and the VIN from the path.
		// DOOR_LOCK gives serviceType RDL, and save() is needed before find() can see the row.
		services.createFromVehicleServiceUri(Operation.Type.DOOR_LOCK,
				"http://api.example:8081/if9/v1/vehicles/" + VIN + "/services/42").save();
		ServiceStatus started = services.find("42");
		assertEquals(VIN, started.vehicleId);
		assertEquals("RDL", started.serviceType);
		// DOOR_UNLOCK lists RDL among its incompatible services, so the stored lock blocks it.
		// HONK_BLINK's incompatible list does not include RDL.
		assertTrue(services.serviceExists(Operation.Type.DOOR_UNLOCK.getIncompatibleServices()));
		assertFalse(services.serviceExists(Operation.Type.HONK_BLINK.getIncompatibleServices()));
		started.timeoutCounter = 3;
		started.save();
		// the poller's read of the service keeps its row, creation time and timeout counter
		ServiceStatus read = services.create("{'vehicleId':'" + VIN
				+ "','customerServiceId':'42','serviceType':'RDL','status':'Successful','statusTimestamp':'2024-05-01T10:00:10+0000'}");
		// Saving a newly parsed object with the same customerServiceId updates the existing row
		// instead of adding one. It keeps that row's createdTimestamp and timeoutCounter 3 and
		// takes the new status.
		read.save();
		assertEquals(1, services.all().size());
		ServiceStatus stored = services.find("42");
		assertEquals("Successful", stored.status);
		assertEquals(started.createdTimestamp, stored.createdTimestamp);
		assertEquals(3, stored.timeoutCounter);
		// Deleting through the read object removes the row stored earlier. With no rows left,
		// serviceExists(null) is false.
		read.delete();
		assertFalse(services.serviceExists(null));
		assertThrows(InstanceNotFoundException.class, () -> services.find("42"));
		// Here status is an array where a string is expected.
		assertThrows(ModelParseException.class, () -> services.create("{'status':[]}"));
	}

	@Test
	public void operationIsStoredPendingThenEndedOnce() throws Exception {
		Operation.Manager operations = injector.getInstance(Operation.Manager.class);
		// create() stores the operation as pending at once, so find() can see it before it ends.
		Operation operation = operations.create(Operation.Type.DOOR_LOCK);
		assertTrue(operations.find(operation.getId()).pending);
		// error() ends the operation: it stores pending false and the error. The success() call
		// afterwards throws IllegalStateException, so an operation can end only once.
		operation.error(TransactionError.NOT_AUTHORIZED);
		Operation ended = operations.all().get(0);
		assertFalse(ended.pending);
		assertEquals(Operation.Type.DOOR_LOCK, ended.type);
		assertEquals(TransactionError.NOT_AUTHORIZED, ended.error);
		assertThrows(IllegalStateException.class, () -> operation.success("again"));
		// Only one operation was stored, so the id just after it does not exist.
		assertThrows(InstanceNotFoundException.class, () -> operations.find(operation.getId() + 1));
	}
}
