package com.pririria.app.speeddetectorCN;

import android.app.Application;

import com.pririria.location.HxLocationManager;

/**
 * Application that holds a shared, lazily created HxLocationManager.
 */
public class MyApp extends Application{
	
	/**
	 * Created on first request and then reused by every caller of this Application.
	 */
	private HxLocationManager mLM;

	public HxLocationManager getHxLocationManager() {
		if (this.mLM == null) {
			this.mLM = new HxLocationManager(this);
		}
		return this.mLM;
	}

}
