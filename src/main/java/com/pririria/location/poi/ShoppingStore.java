/*
 * Store in a mall record; POIResponse sets all fields except brandId and mallId, which stay zero.
 */
package com.pririria.location.poi;

/**
 * 
 * Shopping store.
 * 
 */
public class ShoppingStore {
	
	public int id;
	
	public String name = null;

	public String brand;
	
	public String locInMall = null;

	public String phone = null;

	public long brandId;
	
	public int mallId;
	
	public FashionStyle[] brandStyles = null;


}
