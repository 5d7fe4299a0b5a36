package com.pririria.location.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pririria.location.IntLocation;
import com.pririria.location.LocationConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS fixes from Android's GPS provider: each fix becomes a new IntLocation with speed (m/s) and
 * bearing.
 */
public class HxGPSEngine implements LocationListener {

    /** Told of each new fix (the collect and Wi-Fi engines). */
    interface OnFixListener {
        void onFix(IntLocation location);
    }

    /** time gap for GPS updates, ms */
    private static final long MIN_UPDATE_TIME = 1000;

    private LocationManager mLocationManager;
    /**
     * These two fields are volatile because they are written on the main looper, where fixes
     * arrive, and may be read from other threads.
     */
    private volatile IntLocation mLatestLocation = null;
    private volatile boolean mValid = false;
    private List<OnFixListener> mFixListeners = new ArrayList<OnFixListener>();

    public HxGPSEngine(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        // Fixes are delivered on the main looper at a requested gap of MIN_UPDATE_TIME. A minimum
        // distance of 0 m means no fix is held back for being close to the last one.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                MIN_UPDATE_TIME, 0, this, Looper.getMainLooper());
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    /** True while the provider gives fixes. */
    public boolean isValid() {
        return mValid;
    }

    /** The latest fix; null before the first one and after the provider is disabled. */
    public IntLocation getLatestLocation() {
        return mLatestLocation;
    }

    void addOnFixListener(OnFixListener l) {
        mFixListeners.add(l);
    }

    void removeOnFixListener(OnFixListener l) {
        mFixListeners.remove(l);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Accuracy and altitude are cut to whole metres, so an accuracy of 7.9 becomes 7.
        IntLocation loc = new IntLocation(location.getLatitude(), location.getLongitude(),
                (int) location.getAccuracy(), (int) location.getAltitude(),
                LocationConstants.MTE_SATELLITE);
        loc.setSpeed(location.getSpeed());
        loc.setBearing(location.getBearing());
        // The latest fix and validity are set before the listeners run. A listener that calls
        // getLatestLocation() or isValid() therefore already sees this fix.
        mLatestLocation = loc;
        mValid = true;
        // Iterates over a copy, so a listener may add or remove listeners during the call.
        for (OnFixListener l : new ArrayList<OnFixListener>(mFixListeners)) {
            l.onFix(loc);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // mValid stays false until the next fix, because onProviderEnabled does nothing.
        mValid = false;
        mLatestLocation = null;
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
