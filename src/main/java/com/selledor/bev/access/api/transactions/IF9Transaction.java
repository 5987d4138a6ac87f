/*
 * Sends one REST call per instance and turns the outcome into TransactionListener callbacks.
 * execute builds the headers, body and URI on the calling thread. An AsyncTask then sends the
 * request in the background through the injected RequestSender and keeps the response, its body
 * text or the IOException. onPostExecute hands over to the subclass's transactionTerminated, which
 * maps the status code to success or a TransactionError. Subclasses supply the path and whether
 * the authorization server is the target.
 */
package com.selledor.bev.access.api.transactions;

import android.content.Context;
import android.os.AsyncTask;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONObject;

import roboguice.util.Ln;

/**
 * Base for the vehicle API calls. Each instance runs once: it sends its headers (and body) to URL
 * plus getPath() off the UI thread, then transactionTerminated maps the answer on the UI thread.
 */
public abstract class IF9Transaction implements Transaction {
	static final String URL = "http://api.example:8081/if9/v1/";

	@Inject
	protected HeaderGroup mHeaders;
	@Inject
	protected RequestSender mRestMethod;
	@Inject
	protected IPreferences mPreferences;
	@Inject
	protected Context mContext;

	protected boolean mExecuted;
	protected boolean mTerminated;
	/**
	 * Null until the background call returns, and still null after an IOException. Subclasses test
	 * it to choose between status mapping and handleTransactionError.
	 */
	protected HttpResponse mResponse;
	/** The body, read once by Utils.debug (which consumes the entity). */
	protected String mResponseString;
	protected IOException mError;
	protected URI mUri;

	IF9Transaction() {
		// package visibility
	}

	// Template methods

	protected abstract String getPath();

	/** True only for calls to the authorization server (OAuthTransaction.URL, key-store client). */
	protected abstract boolean isAuthorizationTransaction();

	/** Runs on the UI thread once the request is over. */
	protected abstract void transactionTerminated(TransactionListener callback);

	/** Sets up the body on the caller's thread; null means a GET. */
	abstract JSONObject requestBody();

	@Override
	public void execute(TransactionListener callback) {
		// The flag is set before the headers and body, so even a failed execute leaves the
		// transaction unusable.
		if (isExecuted())
			throw new IllegalStateException("Transactions can be only executed once");

		mExecuted = true;
		setupHeaders(mHeaders);
		// The body is built here, not in the background, so its setters must be called before
		// execute.
		JSONObject body = requestBody();
		if (callback == null)
			callback = new DummyCallback();
		// The base is chosen by isAuthorizationTransaction, and the path is read now, so it
		// reflects the preferences at this moment.
		mUri = URI.create((isAuthorizationTransaction() ? OAuthTransaction.URL : URL) + getPath());

		new ExecuteTask(body, callback).execute();
	}

	protected void setupHeaders(HeaderGroup headers) {
		headers.addHeader(new BasicHeader("Content-Type", "application/json"));
		headers.addHeader(new BasicHeader("User-Agent", "UAA"));
		headers.addHeader(new BasicHeader("deviceID", mPreferences.getDeviceId()));
		// The access token is read from preferences at each execute, so transactions run after a
		// refresh send the new token.
		headers.addHeader(new BasicHeader("Authorization", "Bearer " + mPreferences.getAccessToken()));
	}

	@Override
	public String getResponseBody() {
		return mResponseString;
	}

	/** First value of a response header (e.g. Location), or null. */
	public String getResponseHeader(String name) {
		// Null before an answer, after an I/O failure, or when the header is absent; of repeated
		// headers, only the first is returned.
		Header header = mResponse == null ? null : mResponse.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	@Override
	public boolean isExecuted() {
		return mExecuted;
	}

	@Override
	public boolean isTerminated() {
		return mTerminated;
	}

	/**
	 * Handles an exception that occurred while setting up the request body: rethrown unchecked, so
	 * execute aborts before any request is sent.
	 */
	protected void handleJSONException(Exception e) {
		Ln.e(e, "Error while building the request body of a %s", getClass().getSimpleName());
		throw new RuntimeException(e);
	}

	/**
	 * No response: the stored IOException selects the error kind.
	 */
	protected void handleTransactionError(TransactionListener callback) {
		if (mError instanceof ClientProtocolException) {
			callback.onTransactionError(this, TransactionError.HTTP_ERROR);
		} else if (mError instanceof SSLException) {
			callback.onTransactionError(this, TransactionError.SSL_ERROR);
		} else {
			callback.onTransactionError(this, TransactionError.NETWORK_ERROR);
		}
	}

	/**
	 * A 403 body {"error":"<TransactionError name>"} names the specific error; NOT_AUTHORIZED
	 * otherwise.
	 */
	protected void handle403TransactionError(TransactionListener callback) {
		TransactionError error = TransactionError.NOT_AUTHORIZED;
		try {
			// String.valueOf turns a missing body into the text null, which fails to parse.
			// Example: {"error":"CLIENT_TOO_FAR"} gives CLIENT_TOO_FAR, while a name not in
			// TransactionError throws and leaves NOT_AUTHORIZED.
			error = TransactionError.valueOf(new JSONObject(String.valueOf(mResponseString)).getString("error"));
		} catch (Exception e) {
			Ln.w("Unexpected 403 answer: %s", mResponseString);
		}
		callback.onTransactionError(this, error);
	}

	private class ExecuteTask extends AsyncTask<Void, Void, Void> {
		private final JSONObject mBody;
		private final TransactionListener mCallback;

		ExecuteTask(JSONObject body, TransactionListener callback) {
			mBody = body;
			mCallback = callback;
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				// A null body means GET. An authorization transaction with a body posts through
				// the key-store client; all others go through post.
				if (mBody == null)
					mResponse = mRestMethod.get(mUri, mHeaders);
				else if (isAuthorizationTransaction())
					mResponse = mRestMethod.postWithKeyStore(mUri, mHeaders, mBody);
				else
					mResponse = mRestMethod.post(mUri, mHeaders, mBody);
				// The body text is read once here, in the background, and kept for getResponseBody
				// and the 403 handler.
				mResponseString = Utils.debug(mUri, mHeaders, mBody, mResponse);
			} catch (IOException e) {
				// The exception is kept, not rethrown, so onPostExecute still runs and the
				// subclass reports it.
				mError = e;
				Ln.w(e, "Error while sending a request to %s", mUri);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// Marked terminated before the callback, so a listener that checks isTerminated sees
			// true.
			mTerminated = true;
			transactionTerminated(mCallback);
		}
	}

	/** Listener that ignores the outcome; stands in for a null one. */
	static class DummyCallback implements TransactionListener {
		@Override
		public void onTransactionSuccessful(Transaction transaction) {
		}

		@Override
		public void onTransactionError(Transaction transaction, TransactionError error) {
		}
	}
}
