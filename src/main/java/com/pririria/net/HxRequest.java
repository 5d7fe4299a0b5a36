/*
 * Serves as a Job that, when processed, sends a form-encoded query to an action under a named
 * service and passes the UTF-8 response body to processContent. process runs only if checkStart
 * returns true; it builds the URL from a host shared by all instances, the service and action
 * names, and a version plus subclass parameters. The request is sent as POST or PUT with the
 * subclass's entity as the body. Any failure records a status and message through setError and
 * skips processContent.
 */
package com.pririria.net;

import com.pririria.util.worker.Job;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class HxRequest extends Job {
    /**
     * This is the version that the two-argument constructor sends as the "v" query parameter.
     */
    private final String DEFAULT_VERSION = "1.1";
	protected abstract boolean checkStart();
	protected abstract HttpEntity getHttpEntity();
	protected abstract void setHttpParameters(List<NameValuePair> nvps);
	protected abstract void processContent(String content);

	private boolean b_Error = false;
	private boolean b_IsPut = false;
	private int i_Status;
	private String s_ErrorMessage;
	private String s_ActionName;
	private String s_Version;
	private String s_UserAgent = "Android ExampleCo";
	
	private String s_ServiceName;
	/**
	 * The field is static, so setServerUrl changes the host for every instance and subclass,
	 * including requests already constructed.
	 */
	private static String s_ServerUrl;
	
	public HxRequest(String serviceName, String actionName) {	
		init(serviceName, actionName, DEFAULT_VERSION);		
	}

	public HxRequest(String serviceName, String actionName, String version) {	
		init(serviceName, actionName, version);		
	}
	
	public void init(String serviceName, String actionName, String version) {
		s_ServiceName = serviceName;
		s_ActionName = actionName;	
		setVersion(version);
	}
	
	
	public void setUserAgent(String userAgent){
		s_UserAgent = userAgent;
	}
	
	/**
	 * Both PUT and POST carry the entity from getHttpEntity, so this chooses only the HTTP method.
	 */
	public void setPut(boolean isPut) {
		b_IsPut = isPut;
	}
	
	@Override
	protected void process() {
		// When checkStart returns false, nothing is sent and no error is recorded.
		if(checkStart()) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("v", s_Version));
			setHttpParameters(nvps);
			// Example: version "1.1" plus a subclass pair ("q","a b") encode to "v=1.1&q=a+b",
			// with "v" always first.
			String param = URLEncodedUtils.format(nvps, "UTF-8");
			DefaultHttpClient httpclient = new DefaultHttpClient();	
			String urlHead = s_ServerUrl==null ? "service.example" : s_ServerUrl;
			HttpUriRequest req;
		
			StringBuilder sb = new StringBuilder("http://");
			sb.append(urlHead);
			sb.append(":8080/");
			sb.append(s_ServiceName);
			sb.append("/");
			sb.append(s_ActionName);
			sb.append("?");
			sb.append(param);
			
		
			if (b_IsPut) {
				req = new HttpPut(sb.toString());
			}
			else {
				req = new HttpPost(sb.toString());
			}
			req.setHeader("Accept", "application/json");
			req.setHeader("User-Agent", s_UserAgent);
			((HttpEntityEnclosingRequestBase) req).setEntity(getHttpEntity());
	        HttpResponse httpResponse;
			try {
				httpResponse = httpclient.execute(req);
	    	} catch (ClientProtocolException e) {
	    		// -1 marks a transport or read failure, kept apart from real HTTP status codes.
	    		setError(-1,e.getMessage());
	    		return;
	    	} catch (IOException e) {
	    		setError(-1,e.getMessage());
	    		return;
	    	}
			StatusLine sl = httpResponse.getStatusLine();
			int status = sl.getStatusCode();
			// A non-200 response stores the HTTP code and its reason phrase, and processContent is
			// not called.
			if(status != HttpStatus.SC_OK){
	    		setError(status,sl.getReasonPhrase());
	    		httpclient.getConnectionManager().shutdown();
				return;
			}
	
			HttpEntity resEntity = httpResponse.getEntity();	
	    	InputStream is;
			try {
				is = resEntity.getContent();
			} catch (IllegalStateException e) {
	    		setError(-1,e.getMessage());
	    		httpclient.getConnectionManager().shutdown();
	    		return;
	    	} catch (IOException e) {
	    		setError(-1,e.getMessage());
	    		httpclient.getConnectionManager().shutdown();
	    		return;
			} catch (NullPointerException npe) {
	    		setError(-1,npe.getMessage());
	    		httpclient.getConnectionManager().shutdown();
	    		return;
	    	}
	    	
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			do {
				try {
					len = is.read(buffer, 0, buffer.length);
				} catch (IOException e) {
		    		setError(-1,e.getMessage());
		    		httpclient.getConnectionManager().shutdown();
		    		return;
				}
				if (len > 0) {
					bos.write(buffer,0,len);
				}
			} while(len > 0);
			
			byte[] buf = bos.toByteArray();
			String content;
			try {
				content = new String(buf, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// This falls back to the platform default charset only when UTF-8 is reported as
				// unsupported.
				content = new String(buf);
			}
			
			processContent(content);
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * setSuccess is inherited from Job and marks the job as failed in addition to the local flag.
	 */
	protected void setError(int status, String errorMsg) {
		setStatus(status);
		s_ErrorMessage = errorMsg;
		
		b_Error = true;
		setSuccess(false);
	}
	
	private void setStatus(int status) {
		i_Status = status;
	}
	
	public int getStatus(){
		return i_Status;
	}
	
	public void setVersion(String version) {s_Version = version;}
	public boolean isError() {return b_Error;}
	public String getErrorMessage() {return s_ErrorMessage;}

	public static void setServerUrl(String url) {
		 s_ServerUrl=url;
	}
}
