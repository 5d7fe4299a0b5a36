package com.pririria.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pririria.location.engine.Cellinfo;
import com.pririria.location.engine.HxGSMCellEngine;
import com.pririria.location.engine.OnCellinfoChangeListener;
import com.pririria.rpc.RpcWorker;
import com.pririria.util.worker.Job;
import com.pririria.util.worker.JobListener;

/**
 * Turns cell changes into server location requests, and also keeps the latest Android network fix
 * for comparison.
 */
public class HxGSMLocationManager 
		implements JobListener, LocationListener, OnCellinfoChangeListener {
    
	private Cellinfo mLastCellinfo = null;
    private Cellinfo mLastUsedCellinfo = null;
    
    private long mLastUpdate = 0;

	private IntLocation mLatestPriririaLocation = null;
    private IntLocation mLatestAndroidLocation;
    
    
    private HxGSMCellEngine mGsmEngine;
    private RpcWorker mRpcWorker = RpcWorker.getInstance();
	private LocationManager mAndroidLocationManager;
	
    /**
     * bottom boundary of latest wifi feedback location,
     * if pass in Rssi is out these rang, will request again.
     */
    private byte mRssiBottom;
    /** top boundary of latest wifi feedback location */
    private byte mRssiTop;
    /**
     * if true, mean the WifiManager can pass in Rssi for Location Request
     * and the mRssiBound contains the latest valid Rssi boundary.
     */
    private boolean bHasRssi = false;
    
    /**whether location requests are enabled*/
	private boolean isEnableRequest = true;
    
    /** time gap for Android network location updates, minTime=1000 ms. */
    protected static final int MIN_UPDATE_TIME = 1000;
    
    /** time Out: if the Cellinfo is the same, request location every 600000 ms */
    protected static final int CELLID_TIMEOUT = 600000;
    
    private int mIntRssiTop = 0;
    private int mIntRssiBottom = 0;

    public HxGSMLocationManager(Context context) {
        mGsmEngine = new HxGSMCellEngine(context);
        mAndroidLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Start GSM Cellinfo updating.
     */
    public void start(){
        // Network-provider updates arrive at most every 1000 ms and only after at least 10 m of
        // movement.
        mAndroidLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                MIN_UPDATE_TIME, 10, this);
        mGsmEngine.registerOnCellinfoChangeListener(this);
    }
    
    /**
     * Stop GSM Cellinfo updating.
     */
    public void stop(){
        mAndroidLocationManager.removeUpdates(this);
        mGsmEngine.removeOnCellinfoChangeListener(this);
    }
    
	/** if do not call ,default is setEnable(true) */
	public void setEnableRequest(boolean enable){
		isEnableRequest = enable;
	}

	public boolean isEnableRequest(){
		
		return isEnableRequest;
	}
    /**
     * Request one location from Pririria server.
     * @param ci the current valid Cellinfo
     */
	public synchronized void requestLocation(Cellinfo ci){
		// A request is sent only for a valid cell, at least MIN_UPDATE_TIME after the last one.
		// Even then it goes out only if CELLID_TIMEOUT has passed, the RSSI left the server's
		// bounds, or the cell changed. The first call always qualifies: mLastUpdate starts at 0,
		// so the elapsed time exceeds the timeout.
		boolean needUpdate = false;
        long time = System.currentTimeMillis() - mLastUpdate;
        if(ci != null && ci.isValid()){
            if(bHasRssi) {
            	// RSSI bounds are checked only after a response has set them, which happens for
            	// type MTE_CELLID.
            	if(ci.getRssi() < mRssiBottom || ci.getRssi() > mRssiTop) {
            		needUpdate=true;
            	}
            }

            /** 判斷要不要重新要地點...... */
            if(time > MIN_UPDATE_TIME){
                if( time > CELLID_TIMEOUT || needUpdate
                		|| (mLastCellinfo != null && mLastCellinfo.isValid()
                				&& !mLastCellinfo.equals(ci) )){
                    sendLocationRequest(ci);
                }
            }
        }
	}
    
    private void sendLocationRequest(Cellinfo ci){
        // These fields are set at send time, not when the reply arrives. An unanswered request
        // therefore still counts as the last one for the timing checks.
        mLastCellinfo = ci;
        {
            HxLocationRequest r = new HxLocationRequest(ci.getHexString(), false);
            r.setListener(this);
            r.setObject(ci);
            mRpcWorker.addJob(r, false);
            mLastUpdate = System.currentTimeMillis();
            mLastUsedCellinfo = ci;
            //Return location will call this.jobDone();
        }
    }
    
	public IntLocation getLatestPriririaLocation(){
		return mLatestPriririaLocation;
	}
	
	public IntLocation getLatestAndroidLocation(){
        return mLatestAndroidLocation;
	}

	public long getLatestUpdateTime(){
		// Returns 0 until a request has been sent.
		return mLastCellinfo == null ? 0 : mLastCellinfo.getTimespan();
	}

	// 實作 JobListener.jobDone() 才能 implements JobListener
	@Override
	public void jobDone(Job job) {
        if(job instanceof HxLocationRequest){
            HxLocationRequest r = (HxLocationRequest)job;
            HxLocationResponse resp = r.getResult();
            // A null response leaves the previous location and RSSI bounds unchanged.
            if(resp != null){
                int type=0;
                if( resp.lRssiBound == 255 ){
                    //cell location 應該是不會收到 0~255!
                    //cell location is 255 - 255
                    type = LocationConstants.MTE_LAC;
                } else {
                    //wifi location is others.
                    type = LocationConstants.MTE_CELLID;
                }
                
                IntLocation loc = new IntLocation(resp.latitude, resp.longitude,
                		(int)resp.hAccuracy,  0, type);
                bHasRssi = (type==LocationConstants.MTE_CELLID);
                if(bHasRssi){
                	mIntRssiBottom = resp.lRssiBound;
                	mIntRssiTop = resp.hRssiBound;
                	// The byte cast keeps only the low 8 bits, so bounds outside -128..127 wrap
                	// (200 becomes -56). getRssiBottom and getRssiTop return the unwrapped ints.
                	mRssiBottom = (byte) resp.lRssiBound;
                	mRssiTop = (byte) resp.hRssiBound;
                }
                mLatestPriririaLocation = loc;
            }
        }
	}
	
    @Override
    public boolean jobStart(Job job) {
        if(job instanceof HxLocationRequest){
            HxLocationRequest r = (HxLocationRequest)job;
            Cellinfo ci = (Cellinfo)r.getObject();
            // This is an identity comparison. A job reports true only if its Cellinfo is the one
            // sent most recently, so older queued requests report false.
            if((mLastUsedCellinfo == null) ||
                    (ci == mLastUsedCellinfo)){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }    
    
    /**
     * This function is for Rssi range for your Wifi.
     * @return byte array that contains two valid values - the Rssi range
     */
    public byte[]getRssiBoundary(){
    	return new byte[]{mRssiBottom,mRssiTop};
    }

	public int getRssiBottom(){
		return mIntRssiBottom;
	}

	public int getRssiTop(){
		return mIntRssiTop;
	}

	/** 這個應該是指 GSM 的基地台的 Cell Location.. */
	public IntLocation getLatestCellLocation(){
	    // Returns null until the server has answered once, even if an Android fix exists. The
	    // Android fix is preferred only when the server result is not MTE_CELLID.
	    IntLocation r = null;
	    if (mLatestPriririaLocation!=null){
	        
		    if ((mLatestAndroidLocation!=null)&& (mLatestPriririaLocation.getType()!=LocationConstants.MTE_CELLID)){
		        r = mLatestAndroidLocation;
		    }else{
		        r = mLatestPriririaLocation;
		    }
	    }
		return r;
	}

    public HxGSMCellEngine getGsmEngine(){
        return mGsmEngine;
    }
    
    @Override
    public void onLocationChanged(Location location) {
        if (location!=null){
    		mLatestAndroidLocation = new IntLocation(location.getLatitude(),location.getLongitude(),
                        (int)location.getAltitude(),(int)location.getAccuracy() ,LocationConstants.MTE_GOOGLE);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

	/** OnCellinfoChangeListener */
    @Override
    public void onCellinfoChange(Cellinfo result) {
        requestLocation(result);
    }
}
