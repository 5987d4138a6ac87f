/*
 * Sends the transactions' HTTP requests through Apache HttpClient. Each request gets its headers
 * copied, 30-second connect and read timeouts, and, for posts with a body, the JSON in string
 * form. As sslEnabled starts false and is private, get and post use a plain DefaultHttpClient
 * unless it is changed. postWithKeyStore uses an https scheme built from a raw-resource key store.
 * An SSLException while executing any request reaches the caller as an UnknownHostException.
 */
package com.selledor.bev.access.api;

import android.content.Context;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.google.inject.Inject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * Sends the HTTP requests for transactions. get and post build a new client on every call.
 * postWithKeyStore builds a pooled client whose https scheme uses the key store from raw resources.
 */
@ContextSingleton
public class RestMethod implements RequestSender {

	/**
	 * 30000 ms, that is 30 seconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT_MS = 30000;

    @Inject Context context;
	private boolean sslEnabled = false;

	/**
	 * A null group adds no headers. Headers are added, so they do not replace headers already on
	 * the request.
	 */
	private void copyHeaders(HeaderGroup headers, HttpRequest request) {
		if (headers != null) {
			HeaderIterator i = headers.iterator();
			while (i.hasNext()) {
				Header header = (Header) i.next();
				request.addHeader(header);
			}
		}
	}

	private void applyTimeouts(HttpParams httpParameters) {
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MS);
	}

	/**
	 * Creates an instance of DefaultHttpClient capable of handling SSL, using
	 * the platform's default {@link SSLSocketFactory} with its certificate and
	 * host name verification. Falls back to a plain {@link DefaultHttpClient}
	 * if that fails.
	 */
	private HttpClient createSslClient() {
		DefaultHttpClient c;
		try {
			//Use the platform's SSL Factory
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        
	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	        
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	        
	        c = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			c = new DefaultHttpClient();
		}
		return c;
	}
	
	private HttpClient createKeyStoreClient(){
		// applyTimeouts later sets the timeouts again.
		final int MAX_CONNECTIONS = 30;
			
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",loadKeyStoreFactory(), 443));
		
		HttpParams httpParams = new BasicHttpParams();
        // The pool allows up to 30 connections in total and up to 30 per route.
        httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, MAX_CONNECTIONS);
		httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(MAX_CONNECTIONS));
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,	TIMEOUT_MS);
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_MS);
		// With expect-continue off, the body is sent without first waiting for a 100 Continue
		// reply.
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(ccm, httpParams);
	}

	private SSLSocketFactory loadKeyStoreFactory() {
		final String SSL_ALG = "TLS";
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			Ln.d("<--- KeyStore instance created----Type-->" + KeyStore.getDefaultType());
			InputStream is = context.getResources().openRawResource(R.raw.a);
			keyStore.load(is, "secret".toCharArray());
			Ln.d("<---- Keystore loaded ------>");

			TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm()).init(keyStore);
			Ln.d("<---- Trust Manager inited ------>");
			// The same key store serves both as the client key store, with a null key password,
			// and as the trust store for TLS.
			SSLSocketFactory factory = new SSLSocketFactory(SSL_ALG, keyStore,
					null, keyStore, null, null);
			Ln.d("<--- SSLSocketFactory created ! --->");
			return factory;
		} catch (KeyStoreException e) {
			Ln.e("Key store exception : " + e);
		} catch (NoSuchAlgorithmException e) {
			Ln.e("NoSuchAlgorithmException : " + e);
		} catch (FileNotFoundException e) {
			Ln.e("FileNotFoundException : " + e);
		} catch (IOException e) {
			Ln.e("FileNotFoundException check keystore exists : " + e);
		} catch (KeyManagementException e) {
			Ln.e("KeyManagementException : " + e);
		} catch (Exception e) {
			Ln.e("Exception : " + e);
		}
		return null;
	}

	@Override
	public HttpResponse get(URI uri, HeaderGroup headers) throws IOException {
		Ln.d("Sending request to %s", uri.toString());
		HttpClient httpclient;
		
		if (sslEnabled)
			httpclient = createSslClient();
		else
			httpclient = new DefaultHttpClient();
		
		// For a default client these are the client's own parameters, so the 30-second limits
		// apply to this request.
		applyTimeouts(httpclient.getParams());
		HttpGet get = new HttpGet(uri);
		copyHeaders(headers, get);
		
		try{
			return httpclient.execute(get);
		}catch(SSLException e){
			// Callers cannot tell an SSL failure apart from an unresolved host.
			throw new UnknownHostException();
		}
	}

	@Override
	public HttpResponse post(URI uri, HeaderGroup headers, JSONObject body) throws IOException {
		Ln.d("Sending request to %s", uri.toString());
		HttpClient httpclient;
		
		if (sslEnabled)
			httpclient = createSslClient();
		else
			httpclient = new DefaultHttpClient();
		
		applyTimeouts(httpclient.getParams());
		HttpPost post = new HttpPost(uri);
		copyHeaders(headers, post);
		// A null body sends the POST without an entity.
		if (body != null)
			post.setEntity(new StringEntity(body.toString()));


		try{
			return httpclient.execute(post);
		}catch(SSLException e){
			throw new UnknownHostException();
		}
	}
	
	
	@Override
	public HttpResponse postWithKeyStore(URI uri, HeaderGroup headers, JSONObject body) throws IOException {
		Ln.d("Sending SSL request to %s", uri.toString());
		
		// A new pooled client is built for every call, so the key store is loaded again for each
		// request.
		HttpClient httpclient = createKeyStoreClient();
		
		// This repeats the 30-second values that createKeyStoreClient already set.
		applyTimeouts(httpclient.getParams());
		HttpPost post = new HttpPost(uri);
		copyHeaders(headers, post);
		if (body != null){
			post.setEntity(new StringEntity(body.toString()));
		}
		
		try{
			return httpclient.execute(post);
		}catch(SSLException e){
			throw new UnknownHostException();
		}
	}

}
