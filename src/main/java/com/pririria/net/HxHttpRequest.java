/*
 * Serves as a base Runnable for one authenticated HTTP POST whose URL, headers and form fields
 * come from subclass callbacks. run lazily creates a client with preemptive Basic auth, sends the
 * request, reads the body on a 200 response, and hands that body, or null on failure, to
 * processContent. isError reports whether the latest run failed. cancel may be called from another
 * thread; run checks the flag before building, around execute, and before delivery, and throws
 * CancellationException when it is set. The URL helpers only build strings and do not touch
 * request state.
 */
package com.pririria.net;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class HxHttpRequest implements Runnable {

    /**
     * run builds a request only for REQUEST_TYPE_POST, which is also mRequestMethod's starting
     * value.
     */
    public final static int REQUEST_TYPE_GET = 0;
    public final static int REQUEST_TYPE_POST = 1;
    public final static int REQUEST_TYPE_PUT = 2;

    private static final int TIMEOUT_SOCKET = 0;
    private static final int TIMEOUT_CONNECTION = 0;
    private static final String HX_NAME = "YOUR_API_USER";
    private static final String HX_PASS = "YOUR_API_PASSWORD";
    private static final String USER_AGENT = "Android";
    
    public static String TAG = "GeoMe";

    /**
     * The client is created on the first run and reused by later runs of the same instance, so its
     * connection manager is kept alive between requests.
     */
    private DefaultHttpClient client = null;
    
    private int mRequestMethod = REQUEST_TYPE_POST;
    private String mServiceName = HxHttpRequest.HX_NAME;
    private String mServicePass = HxHttpRequest.HX_PASS;
    private String mUserAgent = USER_AGENT;

	private boolean mIsError = false;
	/**
	 * The field is volatile so that a cancel() from another thread is seen by the checks inside
	 * run.
	 */
	private volatile boolean mIsCancel = false;
    
    public String getUriSegament(String baseUrl, List<String> uri) {
		StringBuilder sburl = new StringBuilder(baseUrl);
		int size = uri.size();
		int i = 0;
		do {
			String u = uri.get(i);
			sburl.append("/").append(u);
		} while(++i<size);
		return sburl.toString();
    }

    public String getUriSegament(String baseUrl, String tail, List<String> uri) {
		StringBuilder sburl = new StringBuilder(baseUrl);
		sburl.append(tail).append("/");
		int size = uri.size();
		int i = 0;
		do {
			String u = uri.get(i);
			sburl.append(u).append("/");
		} while(++i<size);
		return sburl.toString();
    }

    public String getUrlParameters(String baseUrl, String tail, List<NameValuePair> parameters) {
		StringBuilder sburl = new StringBuilder(baseUrl);
		sburl.append(tail).append("?");
		int i = 0;
		int size = parameters.size();
		do {
			NameValuePair p = parameters.get(i);
			sburl.append(p.getName()).append("=").append(Uri.encode(p.getValue()));
			if(++i<size) sburl.append("&");
		} while(i<size);
		return sburl.toString();    	
    }
    
    /**
     * [("a","1"),("b","2")] gives "?a=1&b=2".
     */
    public String getUrlParameters(List<NameValuePair> parameters) {
		StringBuilder sburl = new StringBuilder("?");
		int i = 0;
		int size = parameters.size();
		do {
			NameValuePair p = parameters.get(i);
			sburl.append(p.getName()).append("=").append(Uri.encode(p.getValue()));
			if(++i<size) sburl.append("&");
		} while(i<size);		
		return sburl.toString();
    }
    
    public DefaultHttpClient getHttpClient(String name, String password) {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        
        if(name!=null && password!=null) {
	        httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(name, password));
	        // preemptiveAuth is an instance field, so each request object adds its own interceptor
	        // to its own client.
	        httpClient.addRequestInterceptor(preemptiveAuth, 0);
        }
        
        return httpClient;
    }
    
    /**
     * This only raises the flag, so a request already inside client.execute runs to completion.
     * The next check in run then throws before processContent.
     */
    public void cancel() {
		mIsCancel = true;
	}

    @Override
	public void run() {
    	if(client==null) {
    		client = getHttpClient(mServiceName, mServicePass);	
    	}
    	
    	// A cancel seen here stops the run before any request is built or sent.
    	if(mIsCancel) {
    		throw new CancellationException();
    	}	
    	
		String response = null;
		// The flag is reset on each run so that isError describes only the latest attempt.
		mIsError = false;
		HttpEntityEnclosingRequestBase httpRequest = null;
		try {		
			switch(mRequestMethod) {
			case REQUEST_TYPE_GET:
				break;
			case REQUEST_TYPE_POST:
				httpRequest = new HttpPost(new URI(getUrl()));
				break;
			}
			
			// getHeaders is applied before the User-Agent is set below, so the configured
			// mUserAgent replaces any User-Agent returned by the subclass.
			Header[] headers = getHeaders();
			if(headers!=null) {
				httpRequest.setHeaders(headers);
			}
			List<NameValuePair> parameters = getPostParameters();
			if(parameters!=null) {
				httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			}

			httpRequest.setHeader("User-Agent", mUserAgent);
		
			if(mIsCancel) {
				throw new CancellationException();
			}	
			HttpResponse httpResponse = client.execute(httpRequest);

			if(mIsCancel) {
				throw new CancellationException();
			}	
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);
			} else {
				mIsError = true;
				// The unread error body is consumed so the kept client's connection can be reused
				// on the next run.
				EntityUtils.consume(httpResponse.getEntity());
				Log.e(TAG, "http post error"+httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			// Any exception, including one thrown by getUrl, getHeaders or getPostParameters,
			// marks the run as failed and leaves response null.
			mIsError = true;
			Log.e(TAG, "http post error"+e.toString());
		}
		
		if(mIsCancel) {
			throw new CancellationException();
		}	
		// This receives the body after a 200 response and null after any failure; callers can use
		// isError to tell an empty body apart from a failure.
		processContent(response);
	}

	/**
	 * These callbacks are invoked on the thread that calls run, once per run, in the order URL,
	 * headers, then parameters.
	 */
	protected abstract Header[] getHeaders();

	protected abstract String getUrl();

	protected abstract List<NameValuePair> getPostParameters();

	protected abstract void processContent(String response);

	public boolean isError() {
		return mIsError;
	}

    
	public HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

	    public void process(final org.apache.http.HttpRequest request, final HttpContext context) throws HttpException, IOException {
	
	        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
	        CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
	        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	
	        // If not auth scheme has been initialized yet
	        if (authState.getAuthScheme() == null) {
	            // The scope is built from the request's host and port so the provider returns the
	            // credentials stored for that target.
	            AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
	            // Obtain credentials matching the target host
	            Credentials creds = credsProvider.getCredentials(authScope);
	            // If found, generate BasicScheme pre-emptively
	            if (creds != null) {
	                // Setting BasicScheme before the request is sent puts the Authorization header
	                // on the first attempt, with no 401 round trip.
	                authState.setAuthScheme(new BasicScheme());
	                authState.setCredentials(creds);
	            }
	        }
	    }
	
	};


}
