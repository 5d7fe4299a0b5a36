/*
 * While started, each GPS fix asks WifiManager for a scan. Each scan-results broadcast then
 * becomes one HxWiFiLocationFeedback job on RpcWorker, with one entry per access point, all
 * carrying the latest fix and the current cell. stop() must only follow start(), since
 * unregistering a receiver that is not registered throws.
 */
package com.pririria.location.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.pririria.location.HxWiFiLocationFeedback;
import com.pririria.location.IntLocation;
import com.pririria.rpc.RpcWorker;

import java.util.List;

/**
 * While started, scans Wi-Fi on each GPS fix and posts each scan's access points with the fix and
 * the current cell to the Wi-Fi service.
 */
public class HxWifiEngine implements HxGPSEngine.OnFixListener {
    private Context mContext;
    private WifiManager mWifiManager;
    private HxGPSEngine mGpsEngine;
    private HxGSMCellEngine mGsmEngine;
    private String mId = null;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any scan-results broadcast reaches here, including scans this engine did not start.
            post(mWifiManager.getScanResults());
        }
    };

    public HxWifiEngine(Context context, HxGPSEngine gps, HxGSMCellEngine gsm) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mGpsEngine = gps;
        mGsmEngine = gsm;
    }

    public void start() {
        mContext.registerReceiver(mReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mGpsEngine.addOnFixListener(this);
    }

    public void stop() {
        mGpsEngine.removeOnFixListener(this);
        mContext.unregisterReceiver(mReceiver);
    }

    /** The id sent with each scan. */
    public void setID(String id) {
        mId = id;
    }

    @Override
    public void onFix(IntLocation location) {
        mWifiManager.startScan();
    }

    private void post(List<ScanResult> results) {
        // Uses the latest fix when the results arrive, not the fix that started the scan. Nothing
        // is posted before the first fix or after GPS is disabled.
        IntLocation loc = mGpsEngine.getLatestLocation();
        if (loc == null || results == null || results.isEmpty()) {
            return;
        }
        // May be null when no cell is known; it is passed on as is.
        Cellinfo ci = mGsmEngine.getCellinfo();
        HxWiFiLocationFeedback job = new HxWiFiLocationFeedback();
        // Without setID the job goes out with no id set.
        if (mId != null) {
            job.setID(mId);
        }
        for (ScanResult r : results) {
            job.add(ci, loc.getLatitude(), loc.getLongitude(), new HxWifiinfo(r.BSSID, r.SSID, r.level));
        }
        RpcWorker.getInstance().addJob(job, false);
    }
}
