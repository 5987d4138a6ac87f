package com.selledor.bev.access.api.transactions;

import android.os.AsyncTask;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONObject;

import roboguice.util.Ln;

/**
 * Base for OAuth calls. Each instance runs once, sends its headers and JSON body to URL plus
 * getPath() off the UI thread, then maps the HTTP status to listener callbacks.
 */
public abstract class OAuthTransaction implements Transaction {
  @Inject
  JSONObject mRequestBody;
  @Inject
  RequestSender mRestMethod;
  @Inject
  IPreferences mPreferences;
  @Inject
  HeaderGroup mHeaders;

  Boolean mTerminated = false;
  Boolean mExecuted = false;
  String mResponseString;
  HttpResponse mResponse;
  IOException mError;
  static final String API_KEY = "YOUR_CLIENT_SECRET";
  static final String URL = "https://auth.example:8080/cvp-as/v1/";
  TransactionListener mListener;
  
  OAuthTransaction() {
    // default visibility to prevent creating subclasses outside this package
  }
  
  @Override
  public void execute(TransactionListener listener) {
    // A second call throws, so a retry needs a new transaction.
    if (isExecuted())
      throw new IllegalStateException("Transactions can be only executed once");

    mExecuted = true;
    // Headers and body are built here rather than in the constructor, so values passed to setters
    // before execute are included.
    setupHeaders(mHeaders);
    setupRequestBody(mRequestBody);
    mListener = listener;
    
    new ExecuteOauthTask().execute(URI.create(URL + getPath()));
  }
  
  // Template methods
  
  protected abstract String getPath();
  
  protected abstract void setupRequestBody(JSONObject requestBody); 
  
  // public methods
  
  @Override
  public String getResponseBody() {
    return mResponseString;
  }

  /**
   * Handles an exception that occurred while setting up the request body.
   */
  protected void handleJSONException(Exception e) {
    Ln.e(e, "Error while buiding the request body of a %s", getClass().getSimpleName());
    // Rethrown unchecked, so a failure while building the body aborts execute before any request
    // is sent.
    throw new RuntimeException(e);
    
  }

  @Override
  public boolean isExecuted() {
    return mExecuted;
  }

  @Override
  public boolean isTerminated() {
    return mTerminated;
  }

  protected void setupHeaders(HeaderGroup headers) {
    String deviceId = mPreferences.getDeviceId();
    headers.addHeader(new BasicHeader("User-Agent", "UAA"));
     headers.addHeader(new BasicHeader("deviceID", deviceId));
  }
  
  /**
   * Called from transactionTerminated on the UI thread with the exception doInBackground stored.
   */
  void transactionError(IOException e) {
    if (e instanceof ClientProtocolException) {
      mListener.onTransactionError(this, TransactionError.HTTP_ERROR);
    } else if (e instanceof SSLException) {
      mListener.onTransactionError(this, TransactionError.SSL_ERROR);
    } else {
      mListener.onTransactionError(this, TransactionError.NETWORK_ERROR);
    }
  }
  
  // internal call back methods from AsyncTask
  
  protected class ExecuteOauthTask extends AsyncTask<URI, Void, Void> {
    /**
     * Runs in a background thread. Performs the HTTP request and reads
     * the HTTP response.
     */
    @Override
    protected Void doInBackground(URI ... uri) {
      try {
        mResponse = mRestMethod.postWithKeyStore(uri[0], mHeaders, mRequestBody);
        mResponseString = Utils.debug(uri[0], mHeaders, mRequestBody, mResponse); 
      } catch (IOException e) {
        Ln.w(e, "Error while sending an OAuth POST request.");
        mError = e;
      }
      return null;
    }
    
    /**
     * Runs in the UI thread. Decides whether the request was successful, and
     * invokes the corresponding callback function.
     */
    @Override
    protected void onPostExecute(Void nothing) {
      synchronized (mTerminated) {
        mTerminated = true;
      }
      transactionTerminated();
    }
    
  }
  
  void transactionTerminated() {
    // A failed request reports its exception's kind; a null response or a missing status line
    // is otherwise reported as a network error.
    if (mResponse != null && mResponse.getStatusLine() != null) {
      switch (mResponse.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
          mListener.onTransactionSuccessful(this);
          break;
        
        // 400 and 401 both map to NOT_AUTHORIZED, while 403 is reported separately as a blocked
        // account.
        case HttpStatus.SC_BAD_REQUEST:
        case HttpStatus.SC_UNAUTHORIZED:
          mListener.onTransactionError(this, TransactionError.NOT_AUTHORIZED);
          break;
        case HttpStatus.SC_FORBIDDEN:
          mListener.onTransactionError(this, TransactionError.ACCOUNT_BLOCKED);
          break;
          
          default:
            mListener.onTransactionError(this, TransactionError.UNKNOWN_ERROR);
            break;
      }
    }
    else if (mError != null) {
      transactionError(mError);
    }
    else {
      mListener.onTransactionError(this, TransactionError.NETWORK_ERROR);
    }
  }
}
