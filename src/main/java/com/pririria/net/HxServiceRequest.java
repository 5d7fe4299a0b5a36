/*
 * Extends HxRequest by choosing the shared server host when each instance is constructed. The
 * constructor pings a fixed list of hosts in order and points the static server URL at the first
 * one that answers. setUseTestService turns this probing off for all later instances and switches
 * the shared URL to a test host.
 */
package com.pririria.net;

import android.util.Log;

import java.io.IOException;

public abstract class HxServiceRequest extends HxRequest {
	private static String[] ServiceHosts = {
			"service.example",
			"service1.example",
			"service2.example"};
	
	private static String TestService="test-service.example";
	/**
	 * The flag is static, so once any instance calls setUseTestService, every later construction
	 * skips the ping probe.
	 */
	private static boolean b_UseTestService = false;
	public void setUseTestService() {
		b_UseTestService = true;
		setServerUrl(TestService);
	}
	
	public HxServiceRequest(String serviceName, String actionName) {
		super(serviceName, actionName);
		initServiceHost();
	}

	public HxServiceRequest(String serviceName, String actionName, String version) {
		super(serviceName, actionName, version);
		initServiceHost();
	}

	/**
	 * This runs one external "ping -c 1" and blocks until it exits; exit code 0 counts as
	 * reachable, and an error starting the process or an interruption returns false.
	 */
	private boolean ping(String ip) {
		long rStart = System.currentTimeMillis();
		
		Runtime runtime = Runtime.getRuntime();
		Process proc;
		try {
			proc = runtime.exec("ping -c 1 "+ip);
			proc.waitFor();
			Log.d("Class name:", toString());
			Log.d(ip+" Reach Time:", String.valueOf(System.currentTimeMillis()-rStart));
		} catch (IOException e) {
			Log.d("IOException", e.getMessage());
			return false;
		} catch (InterruptedException e) {
			Log.d("InterruptedException", e.getMessage());
			return false;
		}
		int exit = proc.exitValue();
		Log.d("proc.exitValue()", String.valueOf(exit));
		
		return exit==0;
	}
	
	// Uses the first host that answers a ping, unless the test service is in use.
	private void initServiceHost() {
		// The test-service flag sits in the loop condition, so it also stops probing. If no host
		// answers, the shared URL keeps its previous value.
		for(int i=0;!b_UseTestService && i<ServiceHosts.length;i++) {
			if(ping(ServiceHosts[i])) {
				setServerUrl(ServiceHosts[i]);
				break;
			}
		}
	}
	 
}
