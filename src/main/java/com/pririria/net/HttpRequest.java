/*
 * Provides static helpers that send HTTP GET and form-encoded POST requests through Apache
 * HttpClient and return the response body as a String, or "" when there is no usable body. Each
 * attempt builds a fresh client with getHttpClient, which adds credentials and the shared
 * preemptiveAuth interceptor only when both name and password are non-null. The hx* variants pass
 * the class's fixed credentials, and the plain variants pass nulls. Separate helpers build URL
 * strings from path segments or from name/value query pairs.
 */
package com.pririria.net;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.List;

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
import org.apache.http.client.methods.HttpGet;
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

public class HttpRequest {
    private static final int TIMEOUT_SOCKET = 0;
    private static final int TIMEOUT_CONNECTION = 0;
    /**
     * The hxHttpGet, hxHttpPost and getHxHttpClient methods pass these as name and password, which
     * makes getHttpClient set up preemptive Basic auth.
     */
    private static final String HX_NAME = "YOUR_API_USER";
    private static final String HX_PASS = "YOUR_API_PASSWORD";

    /**
     * With null name and password, getHttpClient skips both the credentials provider and the
     * interceptor, so no Authorization header is sent.
     */
    public static String httpGet(String url) {
        return httpGet(url, null, null);
    }

    public static String hxHttpGet(String url) {
    	return httpGet(url, HttpRequest.HX_NAME, HttpRequest.HX_PASS);
    }
    
    public static String httpGet(String url, String name, String password) {
    	String result="";
    	// failCount is compared before it is incremented, so the values 0 through 3 pass and the
    	// loop makes at most four attempts.
    	int failCount=0;
    	
    	// Retries only when the request throws; each try has its own client, shut down after it.
        while (failCount++<=3) {
    		DefaultHttpClient client = HttpRequest.getHttpClient(name, password);
    		try {
	            HttpGet getMethod = new HttpGet(new URI(url));
	            
	            getMethod.setHeader("User-Agent", "Android");

	            HttpResponse response = client.execute(getMethod);
	    		// A non-200 status leaves result as "" but still returns, so only a thrown
	    		// exception leads to another attempt; four failures end with "".
	    		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
		            HttpEntity entity = response.getEntity();
		            result = EntityUtils.toString(entity);
	    		}
	    		return result;
    		} catch (Exception e) {
    			Log.e("news http error", e.toString());
    		} finally {
    			// This runs on both the return path and the exception path, so each attempt's
    			// connections are released before the next client is built.
    			client.getConnectionManager().shutdown();
    		}
        }
        return result;
    }

    public static String httpPost(String url, Header[] headers, List<NameValuePair> item) {
    	return httpPost(url, null, null, headers, item);
    }

    public static String hxHttpPost(String url, Header[] headers, List<NameValuePair> item) {
    	return httpPost(url, HttpRequest.HX_NAME, HttpRequest.HX_PASS, headers, item);
    }
        
    /**
     * The caller's headers are applied first, so the User-Agent set afterwards replaces any
     * User-Agent they contained.
     */
    public static String httpPost(String url, String name, String password, Header[] headers, List<NameValuePair> item) {
    	String result="";
    	int failCount=0;

    	// Retries only when the request throws; each try has its own client, shut down after it.
        while (failCount++<=3) {
    		DefaultHttpClient client = HttpRequest.getHttpClient(name, password);
    		try {
	            HttpPost postMethod = new HttpPost(new URI(url));
	            if(headers!=null)
	            	postMethod.setHeaders(headers);
	            if(item!=null)
	            	postMethod.setEntity(new UrlEncodedFormEntity(item, "UTF-8"));
	            postMethod.setHeader("User-Agent", "Android");

	            HttpResponse response = client.execute(postMethod);
	    		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
		            HttpEntity entity = response.getEntity();
		            result = EntityUtils.toString(entity);
	    		}
	    		return result;
    		} catch(Exception e) {
    			Log.e("http post error", e.toString());
    		} finally {
    			client.getConnectionManager().shutdown();
    		}
        }
               
        return result;
    }

    public static String gerUriSegament(String url, String baseUrl, List<String> uri) {
		StringBuilder sburl = new StringBuilder(url);
		sburl.append(baseUrl).append("/");
		int size = uri.size();
		int i = 0;
		do {
			String u = uri.get(i);
			sburl.append(u).append("/");
		} while(++i<size);
		return sburl.toString();
    }

    public static String getParameters(String url, String baseUrl, List<NameValuePair> param) {
		StringBuilder sburl = new StringBuilder(url);
		sburl.append(baseUrl).append("?");
		int i = 0;
		int size = param.size();
		do {
			NameValuePair p = param.get(i);
			sburl.append(p.getName()).append("=").append(Uri.encode(p.getValue()));
			if(++i<size) sburl.append("&");
		} while(i<size);
		return sburl.toString();    	
    }
    
    /**
     * This builds the same query as the other overload without a URL prefix, so [("k","v")] gives
     * "?k=v"; the list must not be empty.
     */
    public static String getParameters(List<NameValuePair> param) {
		StringBuilder sburl = new StringBuilder("?");
		int i = 0;
		int size = param.size();
		do {
			NameValuePair p = param.get(i);
			sburl.append(p.getName()).append("=").append(Uri.encode(p.getValue()));
			if(++i<size) sburl.append("&");
		} while(i<size);
		return sburl.toString(); 
    }
    
    public static DefaultHttpClient getHxHttpClient() {
    	return getHttpClient(HttpRequest.HX_NAME, HttpRequest.HX_PASS);
    }
        
    public static DefaultHttpClient getHttpClient(String name, String password) {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        
        if(name!=null && password!=null) {
	        // AuthScope.ANY matches every host and port, so the interceptor's lookup by the target
	        // host always finds these credentials.
	        httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(name, password));
	        // Index 0 places the interceptor ahead of any others, so the auth state is filled in
	        // before the first request goes out.
	        httpClient.addRequestInterceptor(preemptiveAuth, 0);
        }
        
        return httpClient;
    }
    
	/**
	 * A single static, stateless instance is shared by every client that getHttpClient creates. It
	 * reads all of its inputs from the per-request context.
	 */
	public static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

	    public void process(final org.apache.http.HttpRequest request, final HttpContext context) throws HttpException, IOException {
	
	        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
	        CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
	        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	
	        // If not auth scheme has been initialized yet
	        if (authState.getAuthScheme() == null) {
	            // The scope is narrowed to the request's own host and port so that the provider
	            // can return the credentials stored for that target.
	            AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
	            // Obtain credentials matching the target host
	            Credentials creds = credsProvider.getCredentials(authScope);
	            // If found, generate BasicScheme pre-emptively
	            if (creds != null) {
	                // Setting BasicScheme here makes the client send the Authorization header on
	                // the first request, rather than waiting for a 401 challenge.
	                authState.setAuthScheme(new BasicScheme());
	                authState.setCredentials(creds);
	            }
	        }
	    }
	
	};

}
