package com.pririria.location.engine;

/**
 * One access point of a Wi-Fi scan.
 */
public class HxWifiinfo {
    private String mBSSID;
    private String mSSID;
    private int mLevel;

    /**
     * Values are kept as given. A null SSID later makes HxWifiFeedbackData.getEncodedString()
     * throw.
     */
    public HxWifiinfo(String bssid, String ssid, int level) {
        mBSSID = bssid;
        mSSID = ssid;
        mLevel = level;
    }

    public String getBSSID() {
        return mBSSID;
    }

    public String getSSID() {
        return mSSID;
    }

    /** Signal level in dBm. */
    public int getLevel() {
        return mLevel;
    }
}
