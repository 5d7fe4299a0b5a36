package com.pririria.location.poi;

/**
 * 
 * Shopping mall POI response record.
 *
 */
public class ShoppingMallRspRecord extends POIRspRecord {
	
	/**
	 * The shopping parser sets all three arrays, as empty arrays when a count is zero.
	 */
	public POIEvent[] poiEvents = null;
	public ShoppingStore[] stores = null;
	public POIReview[] poiReviews = null;
}
