/*
 * Plain record of a named gas station's address and coordinates.
 */
package com.pririria.app.speeddetector.api;

public class HxGasStation {
	public String name;
	public String address;
	public String city;
	public double latitude;
	public double longitude;
}
