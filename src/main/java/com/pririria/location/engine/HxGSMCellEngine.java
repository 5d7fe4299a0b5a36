/*
 * Follows the serving cell through a PhoneStateListener registered in the constructor. A
 * cell-location callback stores the new location and a signal callback stores the strength; both
 * then run update(), which builds a Cellinfo from the latest of each plus the network operator.
 * update() puts the result in a volatile field that the getters read and passes it to each
 * registered listener. A signal change alone also gives a new Cellinfo with a fresh time, so
 * listeners are told again about the same cell.
 */
package com.pririria.location.engine;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pririria.location.LocationConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The serving cell from TelephonyManager: its location, the network operator and the signal
 * strength make a new Cellinfo on each change, told to the registered listeners.
 */
public class HxGSMCellEngine {
    private TelephonyManager mTelephonyManager;
    private CellLocation mCellLocation = null;
    /** GSM ASU or CDMA dBm; 99 is GSM's unknown */
    private int mRssi = 99;
    private volatile Cellinfo mCellinfo = null;
    private List<OnCellinfoChangeListener> mListeners = new ArrayList<OnCellinfoChangeListener>();

    public HxGSMCellEngine(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Listening starts here, so callbacks may arrive as soon as the constructor runs.
        mTelephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCellLocationChanged(CellLocation location) {
                mCellLocation = location;
                update();
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (signalStrength != null) {
                    // GSM gives ASU 0..31 or 99, CDMA gives dBm, as Cellinfo.getRssi documents.
                    mRssi = signalStrength.isGsm() ? signalStrength.getGsmSignalStrength()
                            : signalStrength.getCdmaDbm();
                    update();
                }
            }
        }, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void update() {
        int mcc = 0;
        int mnc = 0;
        String op = mTelephonyManager.getNetworkOperator();
        // The operator string is the MCC (three digits) followed by the MNC: "46001" gives MCC 460
        // and MNC 1, parseInt dropping the leading zero. Three characters or fewer leave both at
        // 0.
        if (op != null && op.length() > 3) {
            mcc = Integer.parseInt(op.substring(0, 3));
            mnc = Integer.parseInt(op.substring(3));
        }
        Cellinfo ci;
        if (mCellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) mCellLocation;
            ci = new Cellinfo(mcc, mnc, gsm.getLac(), gsm.getCid(), mRssi);
        } else if (mCellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) mCellLocation;
            ci = new Cellinfo(mcc, mnc, cdma.getSystemId(), cdma.getNetworkId(),
                    cdma.getBaseStationId(), mRssi);
        } else {
            // When the location is neither GSM nor CDMA, including null before the first cell
            // callback, the cell is cleared and listeners are not told.
            mCellinfo = null;
            return;
        }
        mCellinfo = ci;
        // Iterates over a copy, so a listener may remove itself during its callback.
        for (OnCellinfoChangeListener l : new ArrayList<OnCellinfoChangeListener>(mListeners)) {
            l.onCellinfoChange(ci);
        }
    }

    /** The current cell, null when there is none. */
    Cellinfo getCellinfo() {
        return mCellinfo;
    }

    /** The current cell when it is a GSM one, else null. */
    public Cellinfo getGSMCellinfo() {
        // Reads the volatile field once, so the null check, the type check and the returned value
        // all concern the same object.
        Cellinfo ci = mCellinfo;
        return (ci != null && ci.getType() == LocationConstants.CELL_TYPE_GSM) ? ci : null;
    }

    /** The current cell when it is a CDMA one, else null. */
    public Cellinfo getCDMACellinfo() {
        Cellinfo ci = mCellinfo;
        return (ci != null && ci.getType() == LocationConstants.CELL_TYPE_CDMA) ? ci : null;
    }

    public void registerOnCellinfoChangeListener(OnCellinfoChangeListener l) {
        mListeners.add(l);
    }

    public void removeOnCellinfoChangeListener(OnCellinfoChangeListener l) {
        mListeners.remove(l);
    }
}
