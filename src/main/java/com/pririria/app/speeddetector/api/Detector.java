/*
 * Tracks speed-camera traps along the driver's route from GPS fixes. Each process call reads a
 * fix, reports speed in km/h, and starts a background fetch that fills the shared traps map once
 * the car has moved more than mFirstDistance from the last fetch point. It then matches traps
 * ahead of the car, builds weights until one trap is confirmed, derives a warning state from the
 * distance to that trap, and setEvent turns state changes into listener callbacks. mUid must be
 * set before process does any work, and a listener must be set for events to fire.
 */
package com.pririria.app.speeddetector.api;

import android.os.Handler;
import android.util.Log;

import com.pririria.location.HxLocationManager;
import com.pririria.location.IntLocation;
import com.pririria.util.worker.Worker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class Detector extends Worker {
    public String mUid = null;
    /**
     * State last posted by setEvent; a new state that differs from it triggers a warning.
     */
    private int mState = Constant.NO_GPS;
    private boolean mIsGpsOn = false;
    private long mWarnTrapTime = 0; // 警示雷達時間
    private long mWarnOverSpeedTime = 0; // 警示超速時間
    /**
     * Counts consecutive calls with isWarn true; warnOverSpeed only fires once this exceeds 2.
     */
    private int mWarnOverSpeedTimes = 0;

    private HxLocationManager mLocationManager = null;
    /**
     * Point of the last successful fetch; the next fetch starts once the car is more than
     * mFirstDistance from it.
     */
    private IntLocation mLastGetResultLocation = null;

    private String mLastTrap;
    /**
     * mThisTempTrap is the candidate key whose weight is being built; mThisTrap is the confirmed
     * key that getTrap returns.
     */
    private String mThisTrap = null;
    private String mThisTempTrap = null;

    private DetectorListener mListener;
    /**
     * Last value sent to onDistanceUpdated, -1 while not in a warning state.
     */
    private volatile int mDistance = -1;
    private volatile int mSpeed;
   

    private IntLocation mLastLocation = null;

    final Handler mHandler = new Handler();

	/**
	 * Used in calcTrap to narrow the accepted angle as distance grows.
	 */
	private static final float ROAD_WIDTH = 30f;
    private static final int REMOVE_DISTANCE = 5000;
    /**
     * Maximum difference in degrees between a trap's direction and the car's heading.
     */
    private static final int MIN_BEARING = 35;

    // filled by the fetch thread while the worker thread matches and removes traps
    private ConcurrentHashMap<String, TrapData> traps = new ConcurrentHashMap<String, TrapData>();
    
    /**
     * Metres; mFirstDistance also sets the fetch trigger distance and, times 3, the fetch radius.
     */
    public int mFirstDistance = 1000;
    public int mSecondDistance = 300;
    
    /**
     * True while a fetch thread runs, so only one fetch is in flight.
     */
    private volatile  boolean isSend = false;
    
    public int customSpeed = 100;
    /**
     * When true, overspeed is judged against customSpeed instead of the confirmed trap's limit.
     */
    public boolean mSetSelf = false;
    
    
	public Detector(long waittime, HxLocationManager locationManager) {
        mLocationManager = locationManager;
        this.setInterval(waittime);
	}

	@Override
	public void process() {
		// mUid is passed to Request.getRadar; until it is set, nothing is tracked or reported.
		if (mUid != null) {
			int state = -1;
			// get location info
			IntLocation loc = mLocationManager.getGpsLocation();
			if (loc != null) {
				// Scaled by 3.6, the m/s to km/h factor; e.g. 25 becomes 90.
				mSpeed = (int) (loc.getSpeed() * 3.6);
		        // upd speed
		        if (mListener != null)
		        	mListener.onSpeedChange(mSpeed);
		        
				// Same object means no new fix, so matching is skipped but speed was still
				// reported.
				if (mLastLocation == loc) {
					// no new GPS location, do nothing.
					return;
				}
				mLastLocation = loc;
				try {
					// Returns at once; fetched traps land in the map later, on another thread.
					sendRequest(loc);
					if (loc.hasBearing()) {
						TrapData tempTrap = null;
						// Keeps the current candidate while it still passes calcTrap, otherwise
						// scans every trap; calcTrap also refreshes the trap's distance.
						if (mThisTempTrap != null && !traps.isEmpty() && calcTrap(loc, traps.get(mThisTempTrap))) {
							tempTrap = traps.get(mThisTempTrap);
						} else {
							tempTrap = calcTraps(loc);
						}
						setTrapWeight(tempTrap);
					}
					state = getStatus();
				} catch (Exception e) {
					Log.d("Exception11", e.toString());
					return; // the warning state stays as it was
				}
			} else {
				mSpeed = 0;
				state = Constant.NO_GPS;
			}
			if (mListener != null) {
				setEvent(state);
			}
		}
	}
	
	/**
	 * With the default 1000/300 m, a confirmed trap 250 m away gives SECOND_WARNING, 600 m
	 * FIRST_WARNING, 1200 m NORMAL; no trap resets mLastTrap so the next trap counts as new.
	 */
	private int getStatus() {
		int status = Constant.NORMAL;
		TrapData td = getTrap();
		if (td != null) {
			if ((td.distance) < mSecondDistance) {
				status = Constant.SECOND_WARNING;
			} else if ((td.distance) < mFirstDistance) {
				status = Constant.FIRST_WARNING;
			}
		} else mLastTrap = "";
		return status;
	}

	private void sendRequest(final IntLocation loc) {
		if ( !isSend && ( mLastGetResultLocation == null
				|| (mLastGetResultLocation != null && mLastGetResultLocation.distanceTo(loc) > mFirstDistance ) ) ) {
			//  if lastgetresultlocation is null or  distance to lastgetresultlocation > 1000 need send request
			isSend = true;
			new Thread(new Runnable() {
				public void run() {
					// requestData runs at most four times: after the fourth failure i is 3 and the
					// thread gives up.
					int i = 0;
					// if send fail then retry 3 times; the fetch point is kept only once a fetch succeeds
					while (!requestData(loc)) {
						if (i>=3) {
							isSend = false;
							return;
						}
						i++;
					}
					mLastGetResultLocation = loc;
					isSend = false;
				}
			}).start();
		}
	}

	/**
	 * Asks for traps within three times mFirstDistance (3000 m by default) and adds only keys not
	 * yet held, so existing entries keep their weights; returns true for any non-null answer, even
	 * an empty one.
	 */
	private boolean requestData(IntLocation location) {
		HxRadar[] temp = Request.getRadar(mUid, location.getLatitude(), location.getLongitude(), mFirstDistance * 3);
		if (temp != null) {
			TrapData trapData;
			for (int i=0;i< temp.length;i++){
				trapData = new TrapData();
				trapData.setHxRadar(temp[i]);
				if (!traps.containsKey(trapData.getKey())) {
					// traps include three times firstDistance
					if (trapData.distance < mFirstDistance * 3) {
						traps.put(trapData.getKey(), trapData);
					}
				}
			}
			
			return true;
		}
		return false;
	}
    
	/**
	 * A warning fires when the state changed, or when the confirmed trap differs from the last one
	 * warned about and over 5 s have passed; with no confirmed trap mState stays unchanged.
	 */
	private void setEvent(int state) {
		//  如果狀態改變顯示警示  或  如果狀態沒有改變，判斷上次警告雷達是否相同，與超時與警示
		if (getTrap() != null) {
			boolean ispost = false;
			if (mState != state) {
				ispost = true;
			}  else if (!mLastTrap.equals(getTrap().getKey()) && (System.currentTimeMillis() - mWarnTrapTime) > 5000) {
				ispost = true;
			}
			if (ispost) {
				mState = state;
				if (mState > Constant.NORMAL) {
					mLastTrap = getTrap().getKey();
					mWarnTrapTime = System.currentTimeMillis();
					switch (mState) {
					case Constant.FIRST_WARNING:
						mListener.onFirstWarning();
						break;
					case Constant.SECOND_WARNING:
						mListener.onSecondWarning();
						break;
					case Constant.OVER_SPEED:
						// do not used.
						break;
					case Constant.POLICE:
						// do not used.
						break;
					case Constant.TRAFFIC_JAM:
						// do not used.
						break;
					}
				}
			}
		}
		
		// Distance is reported as -1 unless the state is a warning.
		int tempDistance = -1;
		if (state > Constant.NORMAL) {
			tempDistance = (int)getTrap().distance;
		}
		// GPS and distance callbacks fire only when the value changes.
		if (state == Constant.NO_GPS) {
			if (mIsGpsOn != false) {
				mIsGpsOn = false;
				mListener.onGpsStateChange(mIsGpsOn);
			}
		} else {
			if (mIsGpsOn != true) {
				mIsGpsOn = true;
				mListener.onGpsStateChange(mIsGpsOn);
			}
		}
		if (tempDistance != mDistance) {
			mDistance = tempDistance;
			mListener.onDistanceUpdated(mDistance);
		}
		
		boolean isWarn;
    	// Five km/h tolerance: with customSpeed 100, warnings start at 106.
    	if (mSetSelf) isWarn = (mSpeed > customSpeed + 5);
    	else isWarn = // 上下五公里 
    			( state > Constant.NORMAL && ( mSpeed > getTrap().speedlimit + 5 )  );
		warnOverSpeed(isWarn); // 查詢是否開啟警示超速
        
	}

	/**
	 * The alert fires on the fourth consecutive overspeed call (count 0→1→2→3, then fire) and at
	 * most once per 7 s, then the count restarts; any non-overspeed call resets the count and
	 * sends false.
	 */
	private void warnOverSpeed(boolean isWarn) {
		if (isWarn) {
			if (mWarnOverSpeedTimes > 2) {
				if ((System.currentTimeMillis() - mWarnOverSpeedTime) > 7000) {
					mWarnOverSpeedTime = System.currentTimeMillis();
					mListener.onHypervelocity(true);
					mWarnOverSpeedTimes = 0;
				}
			} else mWarnOverSpeedTimes ++;
		} else {
			mWarnOverSpeedTimes = 0;
			mListener.onHypervelocity(false);
		}
	}
	
	/**
	 * Returns the nearest matching trap under 1500 m, or null, and drops traps beyond
	 * REMOVE_DISTANCE except the current candidate.
	 */
	private TrapData calcTraps(IntLocation loc) {
		TrapData tempTrap = null;
		if (!traps.isEmpty()) {
			Collection<TrapData> collection = traps.values();
			Iterator<TrapData> iterator = collection.iterator();
			TrapData temp;
			double tempDistance =  1500;
			ArrayList<String> removeList = new ArrayList<String>();
			while(iterator.hasNext()) {
				temp = iterator.next();
				if (calcTrap(loc, temp)){
					if (temp.distance < tempDistance) {
						tempTrap = temp;
						tempDistance = temp.distance;
					}
				}
				// Traps over 5000 m away are dropped, but the candidate only once its weight has
				// fallen to zero; the keys are gathered first and removed after the loop.
				if (temp.distance > REMOVE_DISTANCE && !temp.getKey().equals(mThisTempTrap)) {
					removeList.add(temp.getKey());
				}
			}
			for (int i=0;i<removeList.size();i++) {
				traps.remove(removeList.get(i));
			}
		}
		return tempTrap;
	}
	
	/**
	 * Always stores the new distance in temp. Traps with direction -1 skip the heading and range
	 * check; others need direction within 35° of heading and distance between mSecondDistance/2
	 * and twice mFirstDistance (150–2000 m by default).
	 */
	private boolean calcTrap(IntLocation loc, TrapData temp) {
		boolean isTrue = false;
		int distance = (int) loc.distanceTo(temp.getLocation());
		temp.distance = distance;
		if (temp.direction == -1 || (calcAngle(temp.direction, loc.getBearing()) <= MIN_BEARING && distance <= mFirstDistance * 2 && distance >= mSecondDistance /2)  ) {
			// Adding 360 and taking the remainder brings a negative bearing into 0–360.
			float locTrapAzimuth = calcAngle( ( (loc.bearingTo(temp.getLocation())+360)%360 ), loc.getBearing() );
			// The limit is 2·asin(30/d) in degrees: about 11.5° at 300 m, 3.4° at 1000 m; below 30
			// m asin gives NaN and the test fails.
			if (locTrapAzimuth < 85 && locTrapAzimuth < Math.asin(ROAD_WIDTH/distance) / Math.PI * 360  ) isTrue = true;
		}	
		return isTrue;
	}
	
	/**
	 * A candidate matched five times in a row reaches weight 5 and becomes the confirmed trap;
	 * each miss or rival match takes 1 from the candidate, and weight 0 clears both keys.
	 */
	private void setTrapWeight(TrapData tempTrap) {
		if (!traps.isEmpty()) {
			if (tempTrap != null) {
				tempTrap.addWeight(1);
				if (mThisTempTrap == null) mThisTempTrap = tempTrap.getKey();
				if (!mThisTempTrap.equals(tempTrap.getKey())) {
					traps.get(mThisTempTrap).subWeight(1); // 找到不同權重較高雷達 將原本的雷達權重-1 
				}
			} else if (mThisTempTrap != null) {
				traps.get(mThisTempTrap).subWeight(1); // 在範圍內找不到雷達 將原本的雷達權重-1
			}
			 
			if (tempTrap != null) { // 權重達5設定為雷達點
				if (tempTrap.getWeight() == 5) {
					mThisTempTrap = tempTrap.getKey();
					mThisTrap = mThisTempTrap;
				}
			}
			if (mThisTempTrap != null) {
				if (traps.get(mThisTempTrap).getWeight() == 0) {// 雷達權重為零得不到實際雷達點
					mThisTempTrap = null;
					mThisTrap = null;
				}
			}
		}	
	}
	
	/**
	 * Smallest angle between two bearings; e.g. 350 and 10 give t=340, result 20.
	 */
	private float calcAngle(float angle1, float angle2) {
		float t = Math.abs(angle1 - angle2);
		return Math.min( (360 - t) , t );
	}

    public void setListener(DetectorListener listener) {
        mListener = listener;
    }
    
    /**
     * Null when no trap is confirmed or its key is no longer in the map.
     */
    public TrapData getTrap() {
    	TrapData trap = null;
    	if (mThisTrap != null && !traps.isEmpty()) 
    		trap = traps.get(mThisTrap);
    	return trap;
    }
}
