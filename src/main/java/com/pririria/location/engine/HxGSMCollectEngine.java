package com.pririria.location.engine;

import com.pririria.location.HxGSMLocationManager;
import com.pririria.location.HxLocationFeedback;
import com.pririria.location.IntLocation;
import com.pririria.rpc.RpcWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects (cell, GPS fix) pairs while started, on each cell change and each fix, and uploads them
 * to the location server's improve service. Given an HxGSMLocationManager, it asks it after each
 * upload to locate the current cell again.
 */
public class HxGSMCollectEngine implements OnCellinfoChangeListener, HxGPSEngine.OnFixListener {
    private HxGPSEngine mGpsEngine;
    private HxGSMCellEngine mGsmEngine;
    private HxGSMLocationManager mLocationManager = null;
    private List<HxGsmFeedbackData> mCollected = new ArrayList<HxGsmFeedbackData>();
    private Cellinfo mLastCellinfo = null;
    private IntLocation mLastLocation = null;

    public HxGSMCollectEngine(HxGPSEngine gps, HxGSMCellEngine gsm) {
        mGpsEngine = gps;
        mGsmEngine = gsm;
    }

    public HxGSMCollectEngine(HxGPSEngine gps, HxGSMCellEngine gsm, HxGSMLocationManager lm) {
        this(gps, gsm);
        mLocationManager = lm;
    }

    public void start() {
        mGsmEngine.registerOnCellinfoChangeListener(this);
        mGpsEngine.addOnFixListener(this);
    }

    public void stop() {
        mGsmEngine.removeOnCellinfoChangeListener(this);
        mGpsEngine.removeOnFixListener(this);
    }

    @Override
    public void onCellinfoChange(Cellinfo result) {
        // Pairs the new cell with the latest fix, which is null before the first fix.
        collect(result, mGpsEngine.getLatestLocation());
    }

    @Override
    public void onFix(IntLocation location) {
        // Pairs the fix with the current cell, which may be null.
        collect(mGsmEngine.getCellinfo(), location);
    }

    /** Keeps the pair unless it repeats the last one (same cell, same spot). */
    private synchronized void collect(Cellinfo ci, IntLocation loc) {
        // A pair is kept only with a cell whose ids are known and a fix taken while GPS is valid.
        if (ci == null || !ci.isValid() || loc == null || !mGpsEngine.isValid()) {
            return;
        }
        // Only a repeat of the immediately preceding pair is dropped. An earlier pair that comes
        // back after a different one is kept.
        if (ci.equals(mLastCellinfo) && loc.equals(mLastLocation)) {
            return;
        }
        mCollected.add(new HxGsmFeedbackData(ci, loc));
        mLastCellinfo = ci;
        mLastLocation = loc;
    }

    public synchronized int getCollectInfoSize() {
        return mCollected.size();
    }

    /** Posts all collected pairs as one improve job on RpcWorker, then forgets them. */
    public void uploadCellLocation() {
        // The pairs are moved into the job and cleared under the lock. Pairs collected while the
        // job runs wait for the next upload.
        synchronized (this) {
            if (mCollected.isEmpty()) {
                return;
            }
            HxLocationFeedback job = new HxLocationFeedback();
            for (HxGsmFeedbackData d : mCollected) {
                job.add(d);
            }
            RpcWorker.getInstance().addJob(job, false);
            mCollected.clear();
        }
        // Runs outside the lock and only after a job was queued; an empty list returns before
        // this. The cell passed may be null.
        if (mLocationManager != null) {
            mLocationManager.requestLocation(mGsmEngine.getCellinfo());
        }
    }
}
