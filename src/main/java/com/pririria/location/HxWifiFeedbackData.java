package com.pririria.location;

import com.pririria.location.engine.Cellinfo;
import com.pririria.location.engine.HxWifiinfo;

/**
 * One access point seen at one place (cell and GPS fix, each possibly unknown), as posted to the
 * Wi-Fi service.
 */
public class HxWifiFeedbackData {
    private Cellinfo mCellinfo;
    private String mLatitude;
    private String mLongitude;
    private HxWifiinfo mWifiinfo;

    public HxWifiFeedbackData(Cellinfo ci, String latitude, String longitude, HxWifiinfo wi) {
        mCellinfo = ci;
        mLatitude = latitude;
        mLongitude = longitude;
        mWifiinfo = wi;
    }

    /**
     * {@code <cellHex>;<lat>;<lon>;<bssid>;<ssid>;<level>}, unknown parts empty; the SSID loses the
     * characters that would break the list or the JSON string it goes into.
     */
    public String getEncodedString() {
        // Only the cell and the coordinates may be null. mWifiinfo and its SSID are dereferenced
        // here, so a null there throws. Example: an SSID written a;b,c is sent as abc.
        return (mCellinfo == null ? "" : mCellinfo.getHexString()) + ";"
                + (mLatitude == null ? "" : mLatitude) + ";"
                + (mLongitude == null ? "" : mLongitude) + ";"
                + mWifiinfo.getBSSID() + ";"
                + mWifiinfo.getSSID().replaceAll("[\",;\\\\]", "") + ";"
                + mWifiinfo.getLevel();
    }
}
