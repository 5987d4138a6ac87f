/*
 * Turns each VehicleController call into one or more HTTP transactions and reports how it ended to
 * every added listener. Data requests pass through request, whose Store writes the answer body
 * into a Manager before success is told, so a listener reacting to success already finds the new
 * data. Commands pass through command, which first refuses a call that clashes with a running
 * service, then either reads the wake-up time or authenticates the PIN; send then posts the
 * command, and a Location header in its answer stores a ServiceStatus. Each call starts one
 * Operation history entry in a Step, and the follow-up Steps copy it, so the whole chain ends that
 * one entry. Listeners are told while the listeners lock is held.
 */
package com.selledor.bev.access.api;

import android.location.Location;

import com.selledor.bev.access.api.interfaces.OperationListener;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.ITransactionFactory;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.api.interfaces.VehicleController;
import com.selledor.bev.access.api.transactions.Authenticate;
import com.selledor.bev.access.api.transactions.GetNotificationSettings;
import com.selledor.bev.access.api.transactions.GetPoiAttributes;
import com.selledor.bev.access.api.transactions.HonkAndBlink;
import com.selledor.bev.access.api.transactions.IF9PostTransaction;
import com.selledor.bev.access.api.transactions.IF9Transaction;
import com.selledor.bev.access.api.transactions.SearchNREL;
import com.selledor.bev.access.api.transactions.SearchPOI;
import com.selledor.bev.access.api.transactions.SendPOI;
import com.selledor.bev.access.api.transactions.SetChargingProfile;
import com.selledor.bev.access.api.transactions.SetNotification;
import com.selledor.bev.access.api.transactions.SetNotifications;
import com.selledor.bev.access.app.models.Authentication;
import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.PoiExtendedAttributes;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.models.VehiclePosition;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.WakeUpTime;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import roboguice.util.Ln;

/**
 * Runs the vehicle requests and commands as transactions, keeps each answer in its Manager and
 * tells each outcome, tagged by Operation.Type, to every OperationListener added. Each request is
 * recorded in the operations history.
 */
public class IF9Processor implements VehicleController {

	/** Wrong PINs allowed in a row; after the last one no retry is allowed (the user is logged out). */
	static final int MAX_PIN_TRIES = 3;

	/**
	 * Field injection fills these after construction, so the processor works only when the
	 * injector builds it. The Managers are where answers are written, and statusManager is also
	 * read for the search range.
	 */
	@Inject
	private ITransactionFactory transactionFactory;
	@Inject
	private IPreferences preferences;
	@Inject
	private Operation.Manager operationManager;
	@Inject
	private ServiceStatus.Manager serviceManager;
	@Inject
	private Vehicle.Manager vehicleManager;
	@Inject
	private VehicleStatus.Manager statusManager;
	@Inject
	private VehiclePosition.Manager positionManager;
	@Inject
	private ChargingProfile.Manager profileManager;
	@Inject
	private NotificationSetting.ServiceConfiguration.Manager configurationManager;
	@Inject
	private POI.Manager poiManager;
	@Inject
	private PoiExtendedAttributes.Manager attributesManager;

	/** Each listener once, however often it is added. Read and written only under its own lock. */
	final Set<OperationListener> listeners = new LinkedHashSet<OperationListener>();

	/** The last notification-settings request; cancelNotificationSettings abandons it. */
	Step settingsRequest;

	/** Keeps the answer of a data request. */
	private interface Store {
		/**
		 * Gets the raw response body. Any exception it throws turns the request into
		 * UNKNOWN_RESPONSE, and no success is told.
		 */
		void answer(String body) throws Exception;
	}

	/**
	 * One request of the operations history: created pending, then ended once, by end or fail, as
	 * the listeners are told. By default a successful answer is told as onOperationSuccess; an
	 * answer that onAnswer cannot parse is UNKNOWN_RESPONSE.
	 */
	private class Step implements TransactionListener {
		final Operation.Type type;
		/**
		 * Shared by every Step built with the copy constructor, so the wake-up, authenticate and
		 * command transactions of one call all end the same history entry.
		 */
		final Operation operation;
		/**
		 * Checked only when an answer arrives, so setting it after the Step has ended changes
		 * nothing.
		 */
		boolean cancelled;

		Step(Operation.Type type) {
			this.type = type;
			// Every new Step adds a pending history entry. Follow-up transactions must use the
			// copy constructor, or they would add a second entry.
			operation = operationManager.create(type);
		}

		/** A further transaction of the same request. */
		Step(Step request) {
			type = request.type;
			operation = request.operation;
		}

		/**
		 * Default ending for a plain success: no result string, and onOperationSuccess is told.
		 * Subclasses store or inspect the body first and may end differently.
		 */
		void onAnswer(Transaction transaction) throws Exception {
			end(null, l -> l.onOperationSuccess(type));
		}

		/**
		 * The result is kept with the history entry: the wake-up time for a sleeping vehicle, the
		 * service URI for a started service, otherwise null.
		 */
		void end(String result, Consumer<OperationListener> outcome) {
			operation.success(result);
			tell(outcome);
		}

		/**
		 * Logs the error, records it on the shared entry and tells onOperationError with the same
		 * error to every listener.
		 */
		void fail(TransactionError error) {
			Ln.e("Error in %s (%s)", type.name(), error.name());
			operation.error(error);
			tell(l -> l.onOperationError(type, error));
		}

		@Override
		public void onTransactionSuccessful(Transaction transaction) {
			// A good answer to a cancelled request is rerouted through the error path, so it is
			// neither stored nor told.
			if (cancelled) {
				onTransactionError(transaction, TransactionError.CANCELLED);
				return;
			}
			// Anything onAnswer throws is logged with the body and told as UNKNOWN_RESPONSE. That
			// covers a parse failure, a Store failure or a wrong cast of the transaction.
			try {
				onAnswer(transaction);
			} catch (Exception e) {
				Ln.e(e, "Unknown answer for %s: %s", type.name(), transaction.getResponseBody());
				fail(TransactionError.UNKNOWN_RESPONSE);
			}
		}

		@Override
		public void onTransactionError(Transaction transaction, TransactionError error) {
			// An abandoned request is recorded as cancelled and told to no one.
			if (cancelled)
				operation.error(TransactionError.CANCELLED);
			else
				fail(error);
		}
	}

	/**
	 * Runs the outcome for each listener in the order they were first added. The lock is held
	 * throughout, so addListener and removeListener wait until all listeners are told.
	 */
	private void tell(Consumer<OperationListener> outcome) {
		synchronized (listeners) {
			for (OperationListener listener : listeners)
				outcome.accept(listener);
		}
	}

	/**
	 * Passes through the factory's IllegalArgumentException for a type it cannot build; the
	 * exception then escapes the controller method.
	 */
	private Transaction create(Transaction.Type type) {
		return transactionFactory.create(type);
	}

	/** Runs a data request; store keeps its answer before the success is told. */
	private Step request(Operation.Type type, Transaction transaction, final Store store) {
		// An anonymous Step, so the store runs first and super.onAnswer then records the success
		// and tells the listeners.
		Step step = new Step(type) {
			@Override
			void onAnswer(Transaction answered) throws Exception {
				store.answer(answered.getResponseBody());
				super.onAnswer(answered);
			}
		};
		// The Step is returned so a caller can keep it and set cancelled later, as
		// getNotificationSettings does.
		transaction.execute(step);
		return step;
	}

	/** A search around the stored vehicle position, as far as the stored status's range. */
	private SearchPOI search(String service) {
		// The cast relies on the factory returning a SearchPOI for SEARCH_POI; any other type
		// throws ClassCastException at the caller.
		return ((SearchPOI) create(Transaction.Type.SEARCH_POI)).setService(service).setRange(range());
	}

	private double range() {
		// The radius comes from the last stored status, so it is only as current as the last
		// getVehicleStatus answer.
		return statusManager.get().getDistanceToEmptyBatteryInKm();
	}

	/**
	 * A command, refused while an incompatible service runs. The first call (no PIN entered) reads
	 * the vehicle's wake-up time and tells onVehicleSleeping while it sleeps, else
	 * onPinCodeVerificationRequired (UPDATE_STATUS needs no PIN: it is sent). The second call
	 * authenticates the PIN and sends the command with the token it gives.
	 */
	private void command(final Operation.Type type, final Transaction.Type command, String pin,
			boolean pinEntered, final Consumer<Transaction> setup) {
		command(type, command, pin, pinEntered, setup, null);
	}

	/** A command whose accepted answer is kept by sent before the outcome is told. */
	private void command(final Operation.Type type, final Transaction.Type command, String pin,
			boolean pinEntered, final Consumer<Transaction> setup, final Store sent) {
		Step step = new Step(type);
		// The refusal ends the new entry at once with SERVICE_ALREADY_STARTED, before any
		// transaction is sent.
		if (serviceManager.serviceExists(type.getIncompatibleServices())) {
			step.fail(TransactionError.SERVICE_ALREADY_STARTED);
		} else if (!pinEntered) {
			// The first call only checks whether the vehicle sleeps. The PIN prompt or the status
			// update follows from its answer.
			create(Transaction.Type.GET_WAKEUP_TIME).execute(new Step(step) {
				@Override
				void onAnswer(Transaction transaction) throws Exception {
					WakeUpTime wakeUp = WakeUpTime.parseFrom(transaction.getResponseBody());
					// A state of STATE_OFF means there is no wake-up time; otherwise the time is
					// parsed as UTC.
					Date time = WakeUpTime.STATE_OFF.equals(wakeUp.state) ? null
							: Utils.parseUTCDate(wakeUp.wakeupTime);
					// Example: a wake-up time one hour ahead tells onVehicleSleeping with that
					// time and ends the entry. A time in the past, or no time, lets the call go
					// on.
					if (time != null && time.after(new Date()))
						end(wakeUp.wakeupTime, l -> l.onVehicleSleeping(type, time));
					else if (type == Operation.Type.UPDATE_STATUS)
						send(this, command, setup, null, sent);
					else
						end(null, l -> l.onPinCodeVerificationRequired(type));
				}
			});
		} else if (type == Operation.Type.UPDATE_STATUS) {
			// With the sleep check skipped, a status update is sent straight away, without
			// authentication or a token.
			send(step, command, setup, null, sent);
		} else {
			// Second call: the PIN is checked for this operation type, and only the token it
			// returns lets the command through.
			Authenticate authenticate = (Authenticate) create(Transaction.Type.AUTHENTICATE);
			authenticate.setPinCode(pin);
			authenticate.setServiceType(type);
			authenticate.execute(new Step(step) {
				@Override
				void onAnswer(Transaction transaction) throws Exception {
					String token = Authentication.parseFrom(transaction.getResponseBody()).token;
					// A correct PIN resets the counter of wrong tries to zero.
					preferences.setIncorrectPinCodeVerificationsAmount(0);
					send(this, command, setup, token, sent);
				}

				@Override
				public void onTransactionError(Transaction transaction, TransactionError error) {
					// Only wrong credentials count as a wrong PIN; any other error fails the
					// normal way.
					if (error != TransactionError.INVALID_CREDENTIALS) {
						fail(error);
						return;
					}
					// Example: with 2 wrong tries stored, this one makes 3, so 3 < MAX_PIN_TRIES
					// is false and listeners are told no retry is allowed. With 0 stored, tries
					// becomes 1 and a retry is allowed.
					int tries = preferences.getIncorrectPinCodeVerificationsAmount() + 1;
					preferences.setIncorrectPinCodeVerificationsAmount(tries);
					// The entry is recorded as failed, but listeners are told only
					// onPinCodeVerificationFailed, not onOperationError.
					operation.error(error);
					tell(l -> l.onPinCodeVerificationFailed(type, tries < MAX_PIN_TRIES));
				}
			});
		}
	}

	/**
	 * Sends the command. A Location header names the service it started: its ServiceStatus is
	 * stored for the poller, which tells its end.
	 */
	private void send(Step request, Transaction.Type command, Consumer<Transaction> setup, String token,
			final Store sent) {
		Transaction transaction = create(command);
		// setup fills the command-specific data (POI, location, profile) before the token is set
		// and before execute builds the body.
		if (setup != null)
			setup.accept(transaction);
		// The token path assumes the command transaction is an IF9PostTransaction. The
		// UPDATE_STATUS path passes null and skips the cast.
		if (token != null)
			((IF9PostTransaction) transaction).setAuthenticationToken(token);
		transaction.execute(new Step(request) {
			@Override
			void onAnswer(Transaction answered) throws Exception {
				// sent runs before the Location check, so for setChargingProfile the profile is
				// stored whether or not a service started.
				if (sent != null)
					sent.answer(answered.getResponseBody());
				// The cast to IF9Transaction is needed to read response headers; a transaction of
				// another type fails here as UNKNOWN_RESPONSE.
				String uri = ((IF9Transaction) answered).getResponseHeader("Location");
				if (uri == null) {
					super.onAnswer(answered);
				} else {
					// The service is saved from its URI, and the entry ends with that URI as its
					// result. onServiceRunning is told here in place of onOperationSuccess.
					serviceManager.createFromVehicleServiceUri(type, uri).save();
					end(uri, l -> l.onServiceRunning(type));
				}
			}
		});
	}

	@Override
	public void addListener(OperationListener listener) {
		// The set ignores a listener that is already added, so each listener is told each outcome
		// once.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(OperationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void getUserVehicles() {
		request(Operation.Type.GET_USER_VEHICLES, create(Transaction.Type.GET_USER_VEHICLES),
				vehicleManager::setUserVehicles);
	}

	@Override
	public void getChargingProfile() {
		request(Operation.Type.GET_CHARGING_PROFILE, create(Transaction.Type.GET_CHARGING_PROFILE),
				profileManager::setChargingProfile);
	}

	@Override
	public void updateVehicleStatus(boolean ignoreSleepTime) {
		// ignoreSleepTime is passed as pinEntered: true skips the wake-up check and sends the
		// status update at once.
		command(Operation.Type.UPDATE_STATUS, Transaction.Type.HEALTH_STATUS, null, ignoreSleepTime, null);
	}

	@Override
	public void chargeOn(String pin, boolean pinEntered) {
		command(Operation.Type.CHARGE_ON, Transaction.Type.CHARGE_ON, pin, pinEntered, null);
	}

	@Override
	public void doorLock(String pin, boolean pinEntered) {
		command(Operation.Type.DOOR_LOCK, Transaction.Type.DOOR_LOCK, pin, pinEntered, null);
	}

	// the phone's location is not sent
	@Override
	public void getVehiclePosition(Location location) {
		request(Operation.Type.GET_POSITION, create(Transaction.Type.GET_POSITION), positionManager::set);
	}

	// the IF9 stations, then the NREL ones added to them
	@Override
	public void searchChargeStations() {
		// The NREL request is started inside the first Store, so it runs only after the IF9
		// stations were stored. It is a second history entry with its own outcome.
		request(Operation.Type.SEARCH_CHARGE_STATIONS, search(SearchPOI.SERVICE_CHARGE_STATION), body -> {
			poiManager.setChargeStations(body);
			request(Operation.Type.SEARCH_NREL_CHARGE_STATIONS, ((SearchNREL) create(Transaction.Type.SEARCH_NREL))
					.setService(SearchNREL.SERVICE_NREL_CHARGE_STATION).setRange(range()),
					poiManager::setNRELChargeStations);
		});
	}

	@Override
	public void chargeOff(String pin, boolean pinEntered) {
		command(Operation.Type.CHARGE_OFF, Transaction.Type.CHARGE_OFF, pin, pinEntered, null);
	}

	@Override
	public void searchPoi(String term) {
		request(Operation.Type.SEARCH_POI, search(SearchPOI.SERVICE_POI).setSearchTerm(term), poiManager::setPoi);
	}

	// the answer is stored under the type asked for
	@Override
	public void getNotificationSettings(final NotificationSetting.ServiceType serviceType) {
		GetNotificationSettings transaction = (GetNotificationSettings) create(Transaction.Type.GET_NOTIFICATIONS);
		transaction.setServiceType(serviceType);
		// The body is parsed as a JSON object before the code is added, so a body that is not an
		// object fails the request as UNKNOWN_RESPONSE. Each call replaces settingsRequest.
		settingsRequest = request(Operation.Type.GET_NOTIFICATIONS, transaction, body -> configurationManager
				.setServiceConfiguration(new JSONObject(body).put("serviceType", serviceType.getCode()).toString()));
	}

	@Override
	public void setNotificationSetting(NotificationSetting setting) {
		request(Operation.Type.SET_NOTIFICATIONS,
				((SetNotification) create(Transaction.Type.SET_NOTIFICATION)).setNotification(setting), body -> {});
	}

	@Override
	public void setNotificationSettings(List<NotificationSetting> settings,
			NotificationSetting.ServiceType serviceType) {
		request(Operation.Type.SET_NOTIFICATIONS, ((SetNotifications) create(Transaction.Type.SET_NOTIFICATIONS))
				.setServiceType(serviceType).setNotifications(settings), body -> {});
	}

	// the pending request's outcome is no longer told
	@Override
	public void cancelNotificationSettings(NotificationSetting.ServiceType serviceType) {
		// Null before the first getNotificationSettings call, in which case nothing happens. Only
		// the most recent such request is flagged.
		if (settingsRequest != null)
			settingsRequest.cancelled = true;
	}

	@Override
	public void sendPoi(String pin, boolean pinEntered, final POI poi) {
		// The setup lambda runs later, in send, after the PIN step, on the command transaction
		// built there.
		command(Operation.Type.SEND_POI, Transaction.Type.SEND_POI, pin, pinEntered, t -> ((SendPOI) t).setPoi(poi));
	}

	@Override
	public void getPoiAttributes(POI poi) {
		GetPoiAttributes transaction = (GetPoiAttributes) create(Transaction.Type.GET_POI_ATTRIBUTES);
		transaction.setPoi(poi);
		request(Operation.Type.GET_POI_ATTRIBUTES, transaction, attributesManager::set);
	}

	// the phone's location goes with the command
	@Override
	public void honkAndBlink(String pin, boolean pinEntered, final Location location) {
		command(Operation.Type.HONK_BLINK, Transaction.Type.HONK_BLINK, pin, pinEntered,
				t -> ((HonkAndBlink) t).setLocation(location));
	}

	// a profile the vehicle accepted becomes the stored profile
	@Override
	public void setChargingProfile(String pin, boolean pinEntered, final ChargingProfile chargingProfile) {
		// The stored profile is the JSON of the profile that was sent, not the response body. It
		// is written only after an accepted answer.
		command(Operation.Type.SET_CHARGING_PROFILE, Transaction.Type.SET_CHARGING_PROFILE, pin, pinEntered,
				t -> ((SetChargingProfile) t).setChargingProfile(chargingProfile),
				body -> profileManager.setChargingProfile(chargingProfile.toJson()));
	}

	@Override
	public void getVehicleStatus() {
		request(Operation.Type.GET_STATUS, create(Transaction.Type.VEHICLE_STATUS), statusManager::set);
	}

	@Override
	public void preconditioningOff(String pin, boolean pinEntered) {
		// The preconditioning commands map to the ENGINE_OFF and ENGINE_ON transaction types.
		command(Operation.Type.PRECONDITIONING_OFF, Transaction.Type.ENGINE_OFF, pin, pinEntered, null);
	}

	@Override
	public void doorUnlock(String pin, boolean pinEntered) {
		command(Operation.Type.DOOR_UNLOCK, Transaction.Type.DOOR_UNLOCK, pin, pinEntered, null);
	}

	@Override
	public void preconditioningOn(String pin, boolean pinEntered) {
		command(Operation.Type.PRECONDITIONING_ON, Transaction.Type.ENGINE_ON, pin, pinEntered, null);
	}
}
