/*
 * Plain holder of two string arrays, oil and news entries.
 */
package com.pririria.app.speeddetector.api;

public class HxMsg {
	public String[] oils;
	public String[] news;
}
