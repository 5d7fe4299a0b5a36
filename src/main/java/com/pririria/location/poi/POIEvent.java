/*
 * Event attached to a POI, read in fixed field order by POIResponse.
 */
package com.pririria.location.poi;

/**
 * 
 * Event in POI.
 * 
 */
public class POIEvent {

	public int eid;

	public int poiID;

	public String name;

	public String title;

	public String type;

	public String description;
}
