/*
 * Front end that wires the GPS, GSM cell and Wi-Fi engines together. The constructor takes the GSM
 * engine from HxGSMLocationManager, so both share one instance, and hands GPS and GSM to the Wi-Fi
 * engine. The start methods create the collect engine and start the engines. The stop methods halt
 * the engines and the RpcWorker. getHybridLocation picks between the GPS fix and the cell fix by
 * validity and age.
 */
package com.pririria.location;

import android.content.Context;

import com.pririria.location.engine.Cellinfo;
import com.pririria.location.engine.HxGPSEngine;
import com.pririria.location.engine.HxGSMCellEngine;
import com.pririria.location.engine.HxGSMCollectEngine;
import com.pririria.location.engine.HxWifiEngine;
import com.pririria.rpc.RpcWorker;

/**
 * 簡化的 LocationManager：整合 GPS、GSM 基地台與 Wi-Fi 引擎.
 */
public class HxLocationManager {

	/**
	 * Age limit, in the units IntLocation.getAge returns, beyond which a GPS fix no longer wins
	 * automatically.
	 */
	public static  final int GPS_TIMEOUT = 2000;
	private HxGSMLocationManager mHxGSMLocationManager; 
	private HxGSMCollectEngine mGSMCollectEngine;
	private HxGPSEngine mGpsEngine ;
	private HxGSMCellEngine mGsmEngine;
	private HxWifiEngine mWifiEngine;
	
	public HxLocationManager(Context context){

		mHxGSMLocationManager = new HxGSMLocationManager(context);
		mGsmEngine = mHxGSMLocationManager.getGsmEngine();
		mGpsEngine = new HxGPSEngine(context);
		mWifiEngine = new HxWifiEngine(context,mGpsEngine,mGsmEngine);
	}
	
	public void startAll(){
		// The collect engine is created only here and in startCollect, so stopAll, stopCollect,
		// uploadCellLocation and getCollectInfoSize need one of them called first; each call
		// replaces the previous collect engine.
		mGSMCollectEngine = new HxGSMCollectEngine(mGpsEngine,mGsmEngine,mHxGSMLocationManager);
		mGpsEngine.start();
		mWifiEngine.start();
		mGSMCollectEngine.start();
		mHxGSMLocationManager.start();
	}
	
	public void stopAll(){
		mHxGSMLocationManager.stop();
		mGSMCollectEngine.stop();
		mWifiEngine.stop();
		mGpsEngine.stop();
		// Stops the worker returned by RpcWorker.getInstance(), which HxGSMLocationManager also
		// uses to queue its location requests.
		RpcWorker.getInstance().stop();
	}
	
	public void startCollect(){
		// Collect-only mode builds the engine without the location manager and does not start cell
		// location requests.
		mGSMCollectEngine = new HxGSMCollectEngine(mGpsEngine,mGsmEngine);
		mGpsEngine.start();
		mWifiEngine.start();
		mGSMCollectEngine.start();
	}
	
	public void stopCollect(){
		mGSMCollectEngine.stop();
		mWifiEngine.stop();
		mGpsEngine.stop();
		RpcWorker.getInstance().stop();
	}
	
	
	/**
	 * Without a valid GPS engine, this returns the cell fix. Otherwise a null GPS fix gives the
	 * cell fix, and a null cell fix gives the GPS fix. With both present, a GPS fix aged up to
	 * 2000 wins. Past that the younger fix wins: GPS age 3000 beats a cell fix aged 5000 but loses
	 * to one aged 1000, and equal ages pick the cell fix.
	 */
	public IntLocation getHybridLocation(){
		if (mGpsEngine.isValid()){
			IntLocation reIntLocation = mGpsEngine.getLatestLocation();
			IntLocation reCellLocation = mHxGSMLocationManager.getLatestCellLocation();
			if (reIntLocation!=null){
				if (reCellLocation!=null){
					long gpsage = reIntLocation.getAge();
					boolean isGpsNotValid = (gpsage > GPS_TIMEOUT);
					if(isGpsNotValid){
						// GPS 逾時時，仍取兩者中較新的位置
						if ((reCellLocation!=null)&&(gpsage < reCellLocation.getAge())){
							return reIntLocation;
						}
						return reCellLocation;
					}
				}
			}else{
				return reCellLocation;
			}
			return reIntLocation;
		}else{
			return mHxGSMLocationManager.getLatestCellLocation();
		}
	}

	public IntLocation getGpsLocation(){
		return mGpsEngine.getLatestLocation();
	}
	
	public boolean getGpsIsValid(){
		return mGpsEngine.isValid();
	}
	
	public IntLocation getLatestGpsLocation(){
		return mGpsEngine.getLatestLocation();
	}
	
	public IntLocation getLatestCellLocation(){
        return mHxGSMLocationManager.getLatestCellLocation();
    }
	
	public IntLocation getLatestPriririaLocation(){
        return mHxGSMLocationManager.getLatestPriririaLocation();
    }
	
	public IntLocation getLatestAndroidGsmLocation(){
        return mHxGSMLocationManager.getLatestAndroidLocation();
    }
	
	public Cellinfo getGSMCellinfo() {
    	return mGsmEngine.getGSMCellinfo();
    }
	
	public Cellinfo getCDMACellinfo() {
		return mGsmEngine.getCDMACellinfo();
	}
	public HxGSMCellEngine getGsmCellEngine(){
		return this.mGsmEngine;
	}
	
	public void setID(String id) {
		mWifiEngine.setID(id);
	}
	
	
	public void uploadCellLocation() {
		mGSMCollectEngine.uploadCellLocation();
	}
	
	public int getCollectInfoSize() {
		return mGSMCollectEngine.getCollectInfoSize();
	}
}
