package com.pririria.location.engine;

import com.pririria.location.LocationConstants;
import com.pririria.util.Util;

import java.util.Objects;

/**
 * One serving cell as the phone saw it: GSM (MCC, MNC, LAC, CID) or CDMA (MCC, MNC, SID, NID, BID),
 * with its signal strength and the time it was seen. Ids the phone does not know are -1.
 */
public class Cellinfo {
    private int mType;
    private int mMcc;
    private int mMnc;
    /**
     * Ids the phone does not know stay -1. The other cell type's ids also stay -1, and they still
     * count in equals and hashCode.
     */
    private int mLac = -1;
    private int mCid = -1;
    private int mSid = -1;
    private int mNid = -1;
    private int mBid = -1;
    private int mRssi;
    private long mTimespan;

    /** A GSM cell. */
    Cellinfo(int mcc, int mnc, int lac, int cid, int rssi) {
        this(LocationConstants.CELL_TYPE_GSM, mcc, mnc, rssi);
        mLac = lac;
        mCid = cid;
    }

    /** A CDMA cell. */
    Cellinfo(int mcc, int mnc, int sid, int nid, int bid, int rssi) {
        this(LocationConstants.CELL_TYPE_CDMA, mcc, mnc, rssi);
        mSid = sid;
        mNid = nid;
        mBid = bid;
    }

    /**
     * Both constructors go through here, so every Cellinfo is stamped with the time it was built.
     */
    private Cellinfo(int type, int mcc, int mnc, int rssi) {
        mType = type;
        mMcc = mcc;
        mMnc = mnc;
        mRssi = rssi;
        mTimespan = System.currentTimeMillis();
    }

    /** True when the phone knows the cell's ids. */
    public boolean isValid() {
        if (mType == LocationConstants.CELL_TYPE_GSM) {
            return mLac >= 0 && mCid >= 0;
        }
        // Every type other than GSM is checked as CDMA.
        return mSid >= 0 && mNid >= 0 && mBid >= 0;
    }

    /** GSM: ASU 0..31 (99 unknown); CDMA: dBm. */
    public int getRssi() {
        return mRssi;
    }

    int getType() {
        return mType;
    }

    /** Creation time, from System.currentTimeMillis(). */
    public long getTimespan() {
        return mTimespan;
    }

    /**
     * The cell as one hex string, the location server's key for it: type (2 digits), MCC (4),
     * MNC (4), then LAC (4) and CID (8) for GSM or SID (4), NID (4) and BID (8) for CDMA.
     */
    public String getHexString() {
        // With these widths a GSM key is 2+4+4+4+8 = 22 hex digits and a CDMA key is 2+4+4+4+4+8 =
        // 26.
        StringBuffer sb = new StringBuffer();
        sb.append(Util.formatInt(mType, 16, 2));
        sb.append(Util.formatInt(mMcc, 16, 4));
        sb.append(Util.formatInt(mMnc, 16, 4));
        // Every type but GSM is written with the CDMA ids.
        if (mType == LocationConstants.CELL_TYPE_GSM) {
            sb.append(Util.formatInt(mLac, 16, 4));
            sb.append(Util.formatInt(mCid, 16, 8));
        } else {
            sb.append(Util.formatInt(mSid, 16, 4));
            sb.append(Util.formatInt(mNid, 16, 4));
            sb.append(Util.formatInt(mBid, 16, 8));
        }
        return sb.toString();
    }

    /** The same cell: signal strength and time are not compared. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Cellinfo)) {
            return false;
        }
        Cellinfo o = (Cellinfo) obj;
        // Two readings of one cell with different signal or time are equal. HxGSMCollectEngine
        // relies on this to drop repeated pairs.
        return mType == o.mType && mMcc == o.mMcc && mMnc == o.mMnc
                && mLac == o.mLac && mCid == o.mCid
                && mSid == o.mSid && mNid == o.mNid && mBid == o.mBid;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal cells hash alike.
        return Objects.hash(mType, mMcc, mMnc, mLac, mCid, mSid, mNid, mBid);
    }
}
