/*
 * Plain holder for a position reply; HxLocationRequest fills in the coordinates, accuracy, both
 * RSSI bounds and status.
 */
package com.pririria.location;

public final class HxLocationResponse {
	public double latitude;
    public double longitude;
    public String status;
    public String debug;
    public double hAccuracy;
    public int lRssiBound;
    public int hRssiBound;
    public int method;
    public double computeSec;
}
