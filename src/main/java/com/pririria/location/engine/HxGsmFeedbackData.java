package com.pririria.location.engine;

import com.pririria.location.IntLocation;

/**
 * One cell seen at one GPS fix, as sent to the location server's improve service.
 */
public class HxGsmFeedbackData {
    private Cellinfo mCellinfo;
    private IntLocation mLocation;

    public HxGsmFeedbackData(Cellinfo ci, IntLocation location) {
        mCellinfo = ci;
        mLocation = location;
    }

    /** {@code <cellHex>;<latitudeE6>;<longitudeE6>;<rssi>} */
    public String getEncodeString() {
        // Both fields are dereferenced, so neither may be null. The rssi is ASU or dBm, as the
        // cell holds it.
        return mCellinfo.getHexString() + ";" + mLocation.getLatitudeE6() + ";"
                + mLocation.getLongitudeE6() + ";" + mCellinfo.getRssi();
    }
}
