package com.pririria.location.poi;

/**
 * 
 * POI Review.
 *
 */
public class POIReview {
	// rating = -1 means no value from server
	public int rating = -1;

	// review = null means no value from server
	public String review = null;

	public String author = null;
	
	/**
	 * The shopping parser never sets time, so it stays null there.
	 */
	public String time = null;
}
