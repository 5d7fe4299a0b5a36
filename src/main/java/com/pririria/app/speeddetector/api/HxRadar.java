/*
 * Radar point returned by Request.getRadar; TrapData wraps it via setHxRadar.
 */
package com.pririria.app.speeddetector.api;

public class HxRadar {
	public double latitude;
	public double longitude;
	public double distance;
	public int speedlimit;
	public int direction;
}
