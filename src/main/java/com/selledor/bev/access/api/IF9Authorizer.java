/*
 * Runs the session operations (fetching the user id, login, logout, mobile registration and
 * renewal, token renewal) as transactions built by the injected factory, and reports each outcome
 * to one OperationListener, tagged with its Operation.Type. Token transactions parse their
 * response body through the AuthorizationTokens factory and save it before notifying. The user id
 * fetch stores the parsed id in preferences. Each callback reads the listener under the same lock
 * that setListener and removeListener take, so a listener swap from another thread cannot
 * interleave with a delivery.
 */
package com.selledor.bev.access.api;

import com.selledor.bev.access.api.interfaces.OperationListener;
import com.selledor.bev.access.api.interfaces.SessionController;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.ITransactionFactory;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.api.transactions.OAuthCreateTokenTransaction;
import com.selledor.bev.access.api.transactions.OAuthRenewTokenTransaction;
import com.selledor.bev.access.api.transactions.OAuthRevokeTransaction;
import com.selledor.bev.access.app.AuthorizationTokens;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.UserData;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.db.SQLiteDBHelper;
import com.google.inject.Inject;

import roboguice.util.Ln;

public class IF9Authorizer implements SessionController {

	@Inject
	private ITransactionFactory transactionFactory;

	@Inject
	private AuthorizationTokens.Factory tokensFactory;

	@Inject
	private IPreferences preferences;

	// Cleared on logout.
	@Inject
	private SQLiteDBHelper dbHelper;

	/**
	 * Only one listener is held at a time. While it is null, outcomes are only logged and never
	 * delivered.
	 */
	OperationListener listener;

	// Lock to control access to `listener`
	Object lock = new Object();

	@Override
	public void setListener(OperationListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
	}

	@Override
	public void getUserId() {
		Transaction transaction = transactionFactory
				.create(Transaction.Type.GET_USER_ID);
		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while doing login (%s)", error.name());
				// The listener is called while holding lock, so setListener or
				// removeListener from another thread waits until the callback returns.
				synchronized (lock) {
					if (listener != null)
						listener.onOperationError(Operation.Type.GET_USER_ID,
								error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				String userjson = transaction.getResponseBody();
				// The response body is parsed into UserData, and only its userId is kept. It is
				// written to preferences before the listener is told of success, so the listener
				// can read it.
				UserData userData = UserData.create(userjson);
				String userId = userData.userId;
				preferences.setUserId(userId);
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.GET_USER_ID);
				}
			}
		});
	}

	@Override
	public void login(String username, String password) {

		// The cast relies on the factory returning an OAuthCreateTokenTransaction for
		// CREATE_TOKEN. Any other type would throw ClassCastException here, before anything is
		// sent.
		OAuthCreateTokenTransaction transaction = (OAuthCreateTokenTransaction) transactionFactory
				.create(Transaction.Type.CREATE_TOKEN);
		transaction.setCredentials(username, password);

		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while doing login (%s)", error.name());
				synchronized (lock) {
					if( listener != null)
						listener.onOperationError(Operation.Type.LOGIN, error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				String tokenJson = transaction.getResponseBody();
				// Tokens are saved before the listener is notified, so a listener reacting to
				// LOGIN success finds them already stored.
				tokensFactory.create(tokenJson).save();
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.LOGIN);
				}
			}
		});
	}

	@Override
	public void logout() {
		OAuthRevokeTransaction transaction = (OAuthRevokeTransaction) transactionFactory
				.create(Transaction.Type.REVOKE_TOKEN);
		// The access token is read now, before the local logout at the end of this method runs.
		transaction.setToken(preferences.getAccessToken());

		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while doing logout (%s)", error.name());
				synchronized (lock) {
					if (listener != null)
						listener.onOperationError(Operation.Type.LOGOUT, error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.LOGOUT);
				}
			}
		});

		// Local preferences and the database are cleared right after the revoke is started,
		// whether the revoke later succeeds or fails. The listener still gets a LOGOUT success or
		// error afterwards.
		preferences.logout();
		dbHelper.clear();
	}

	@Override
	public void registerMobile() {

		Transaction transaction = transactionFactory.create(Transaction.Type.REGISTER_MOBILE);
		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while registering mobile (%s)", error.name());
				synchronized (lock) {
					if (listener != null)
						listener.onOperationError(Operation.Type.REGISTER_MOBILE, error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.REGISTER_MOBILE);
				}
			}
		});
	}


	@Override
	public void renewMobile() {

		// The same REGISTER_MOBILE transaction type as registerMobile is used. Only the
		// Operation.Type reported to the listener differs.
		Transaction transaction = transactionFactory.create(Transaction.Type.REGISTER_MOBILE);
		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while renewing mobile (%s)", error.name());
				synchronized (lock) {
					if (listener != null)
						listener.onOperationError(Operation.Type.RENEW_MOBILE, error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.RENEW_MOBILE);
				}
			}

		});

	}


	@Override
	public void renewTokens() {
		OAuthRenewTokenTransaction transaction = (OAuthRenewTokenTransaction) transactionFactory
				.create(Transaction.Type.RENEW_TOKEN);
		// The renew token comes from preferences, so it must have been saved by an earlier token
		// transaction.
		transaction.setRenewToken(preferences.getRenewToken());

		transaction.execute(new TransactionListener() {
			@Override
			public void onTransactionError(Transaction transaction,
					TransactionError error) {
				Ln.e("Error while doing login (%s)", error.name());
				synchronized (lock) {
					if (listener != null)
						listener.onOperationError(Operation.Type.RENEW_TOKENS,
								error);
				}
			}

			@Override
			public void onTransactionSuccessful(Transaction transaction) {
				String tokenJson = transaction.getResponseBody();
				tokensFactory.create(tokenJson).save();
				synchronized (lock) {
					if (listener != null)
						listener.onOperationSuccess(Operation.Type.RENEW_TOKENS);
				}
			}
		});
	}

	@Override
	public void removeListener(OperationListener listener) {

		synchronized (lock) {
			// The listener is cleared only when it is the same instance that is currently set. A
			// stale caller cannot remove a newer listener.
			if (this.listener == listener)
				this.listener = null;
		}
	}
}
