/*
 * Integer codes for detector states; Detector compares them by order, treating values above NORMAL
 * as warnings.
 */
package com.pririria.app.speeddetector.api;

public class Constant {
	public static final int NO_GPS = 0;
	public static final int NORMAL = 1;
	public static final int FIRST_WARNING = 2;
	public static final int SECOND_WARNING = 3;
	public static final int OVER_SPEED = 4;
	public static final int TRAFFIC_JAM = 5;
	public static final int POLICE = 6;    
}
