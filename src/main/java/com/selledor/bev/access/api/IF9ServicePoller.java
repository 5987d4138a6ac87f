/*
 * Polls the server for the status of every stored ServiceStatus and reports finished services to a
 * ServiceListener through the injected Handler. start creates a two-thread scheduled executor,
 * runs one poll at once and then repeats it. Each poll sends one GetServiceStatus transaction per
 * stored status, and its listener either saves the fresh status and ends it, or advances its
 * timeout count through checkTimeout. release sets stopped and shuts the executor down, after
 * which postCallback posts nothing. The listener and the stopped flag are plain fields used both
 * by executor threads and by the Handler's thread.
 */
package com.selledor.bev.access.api;

import android.os.Handler;

import com.selledor.bev.access.api.interfaces.ServiceListener;
import com.selledor.bev.access.api.interfaces.ServiceListenerHolder;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.api.transactions.GetServiceStatus;
import com.selledor.bev.access.api.transactions.TransactionFactory;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import roboguice.util.Ln;

public class IF9ServicePoller implements ServiceListenerHolder {

	private static final int POLL_INTERVAL_SECONDS = 10;
	/**
	 * The amount of time in milliseconds after the creation of a service
	 * status from which on its timeout counter is increased, up to
	 * {@link IF9ServicePoller#MAX_TIMEOUT_COUNT}.
	 */
	public static final long TIMEOUT_LIMIT_MS = 1000 * 60 * 5;

	/**
	 * A status past its time limit is deleted once its counter has already reached 5. Starting
	 * from 0, the checks past the limit raise it 1, 2, 3, 4, 5, and the sixth such check reports
	 * failure.
	 */
	public static final long MAX_TIMEOUT_COUNT = 5;

	@Inject
	TransactionFactory transactionFactory;

	@Inject
	ServiceStatus.Manager statusManager;

	@Inject
	Handler handler;

	ServiceListener listener;

	ScheduledThreadPoolExecutor executor;

	/**
	 * Set by release and cleared by start; postCallback reads it to drop late results.
	 */
	boolean stopped;

	/**
	 * A Runnable that polls all services.
	 */
	private class ScheduledPollTask implements Runnable {

		@Override
		public void run() {
			// Each run takes a fresh list of all stored statuses, so statuses saved between polls
			// are picked up on the next run.
			List<ServiceStatus> services = statusManager.all();
			for (ServiceStatus service : services) {
				Ln.v("Polling for service %s...", service.customerServiceId);
				Ln.v("That was created: %s", service.createdTimestamp);
				Ln.v("With timeout counter %d", service.timeoutCounter);
				GetServiceStatus transaction = (GetServiceStatus) transactionFactory
						.create(Transaction.Type.SERVICE_STATUS);
				transaction.setServiceId(service.customerServiceId);
				// Each transaction gets its own listener bound to the stored status object, which
				// is the one deleted or re-saved later.
				transaction.execute(new ServiceStatusListener(service));
			}
		}
	}

	private class ServiceStatusListener implements TransactionListener {

		private final ServiceStatus serviceStatus;

		public ServiceStatusListener(ServiceStatus serviceStatus) {
			this.serviceStatus = serviceStatus;
		}

		@Override
		public void onTransactionError(Transaction transaction,
				TransactionError error) {
			Ln.w("Error while querying for the status of service %s: %s",
					serviceStatus.customerServiceId, error.name());
			// An unknown vehicle or service ends the service at once, reporting the stored
			// failureReason, which may be null. Every other error goes through checkTimeout, so
			// transient failures are retried until the time limit and counter run out.
			if (error == TransactionError.UNKNOWN_VEHICLE_OR_SERVICE) {
				serviceStatus.delete();
				postCallback(Operation.Type.fromServiceCode(serviceStatus.serviceType),
						false, serviceStatus.failureReason);
			} else
				checkTimeout(serviceStatus, "Network error");

		}

		@Override
		public void onTransactionSuccessful(Transaction transaction) {
			String json = transaction.getResponseBody();
			try {
				ServiceStatus status = statusManager.create(json);
				status.save();
				Ln.d("Got status of service %s: %s",
						serviceStatus.customerServiceId, status.toString());
				handleStatus(status);
			} catch (ModelParseException e) {
				Ln.w("Server returned an intelligible value for the service status: %s",
						json);
				// A body that cannot be parsed is handled like an UNKNOWN_RESPONSE error, and so
				// ends up in checkTimeout.
				onTransactionError(transaction, TransactionError.UNKNOWN_RESPONSE);
			}

		}
	}

	/**
	 * Carries one outcome to the Handler's thread. The listener is read when run executes, not
	 * when the callback is posted.
	 */
	private class Callback implements Runnable {

		private final Operation.Type operation;
		private final boolean successful;
		private final String failureReason;

		public Callback(Operation.Type op, boolean successful,
				String failureReason) {
			operation = op;
			this.successful = successful;
			this.failureReason = failureReason;
		}

		@Override
		public void run() {
			// With no listener set, the outcome is dropped.
			if (listener == null)
				return;
			if (successful) {
				listener.onServiceSuccess(operation);
			} else {
				listener.onServiceFailure(operation, failureReason);
			}
		}

	}

	private void postCallback(Operation.Type operation, boolean successful,
			String failureReason) {
		// After release, outcomes are not posted, even though the status may already have been
		// deleted.
		if (stopped)
			return;
		handler.post(new Callback(operation, successful, failureReason));
	}

	/**
	 * Runs one poll synchronously on the caller's thread, outside the executor.
	 */
	void pollServices() {
		new ScheduledPollTask().run();
	}

	public void handleStatus(ServiceStatus status) {
		Operation.Type op = Operation.Type.fromServiceCode(status.serviceType);
		// Only STATUS_SUCCESSFUL and STATUS_FAILED end a service. Any other value counts
		// as still pending.
		if (status.status.equals(ServiceStatus.STATUS_SUCCESSFUL)) {
            status.delete();
			postCallback(op, true, null);
        } else if (status.status.equals(ServiceStatus.STATUS_FAILED)) {
            status.delete();
			postCallback(op, false, status.failureReason);
        } else
			checkTimeout(status, "Timeout occurred");
	}

	/**
	 * This method determines whether the given service status has expired and
	 * either deletes it, reporting a failure to the listener, or increases its
	 * timeout counter accordingly.
	 */
	private void checkTimeout(ServiceStatus status, String errorSource) {
		Operation.Type op = Operation.Type.fromServiceCode(status.serviceType);
		Ln.d("Idle handler for service %s...", status.customerServiceId);
		Ln.d("That was created: %s", status.createdTimestamp);
		Ln.d("With timeout counter %d", status.timeoutCounter);
		try {
			// Example: a status created at 12:00:00 UTC gets a limit of 12:05:00 UTC. Checks up to
			// that moment change nothing, and only later checks count or delete.
			Date now = new Date(System.currentTimeMillis());
			Date timeoutLimit = new Date(Utils.parseUTCDate(
					status.createdTimestamp).getTime() + TIMEOUT_LIMIT_MS);
			Ln.d("With timeout limit %s", Utils.formatDate(timeoutLimit));
			if (now.after(timeoutLimit)) {
				if (status.timeoutCounter >= MAX_TIMEOUT_COUNT) {
					status.delete();
					postCallback(op, false, errorSource);
				} else {
					status.timeoutCounter++;
					status.save();
				}
			}
		} catch (ParseException e) {
			// A timestamp that cannot be parsed could never time out, so the status is deleted and
			// reported as failed right away.
			Ln.e(e,
					"Could not parse service status created at timestamp %s, removing to avoid zombies.",
					status.createdTimestamp);
			status.delete();
			postCallback(op, false, "Internal error");
		}
	}

	@Override
	public void removeServiceListener(ServiceListener listener) {
		// The listener is cleared only when the same instance is passed in. The toString call is
		// made on the removed listener.
		if (this.listener == listener) {
            this.listener = null;
            Ln.d("Removing polling listener: %s", listener.toString());
        }

	}

	@Override
	public void setServiceListener(ServiceListener listener) {
		this.listener = listener;
		// The listener must not be null, because toString is called on it.
		Ln.d("Setting new listener: %s", listener.toString());
	}

	@Override
	public void start() {
		stopped = false;
		// Polls the statusManager periodically to see if any of
		// the services need to be queried to the servers.
		executor = new ScheduledThreadPoolExecutor(2);
		executor.submit(new ScheduledPollTask());
		executor.scheduleWithFixedDelay(new ScheduledPollTask(),
				POLL_INTERVAL_SECONDS, POLL_INTERVAL_SECONDS,
				TimeUnit.SECONDS);
	}

	@Override
	public void release() {
		stopped = true;
		// shutdownNow stops further polls. Transactions already under way may still call back, but
		// their outcomes are dropped by postCallback because stopped is true.
		executor.shutdownNow();

	}

}
