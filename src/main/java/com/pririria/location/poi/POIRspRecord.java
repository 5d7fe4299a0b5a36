/*
 * Base POI record shared by the promotion and shopping-mall records; string fields default to
 * empty, and -1 marks an absent media type, ad type or rating.
 */
package com.pririria.location.poi;

/**
 * 
 * POI response record.
 *
 */
public class POIRspRecord {
	
	
	public int id;
	
	public String name = "";
	
	public String subName = "";

	public double latitude;

	public double longitude;

	public String description = "";

	public String street = "";

	public String city = "";

	public String state = "";

	public String zipcode = "";

	public String phone = "";

	public double distance;

	public int categoryID;

	public short mediaType = -1;

	public String mediaURL = "";

	public int adType = -1;
	
	// average rating = -1 means no value from server
	public int averageRating = -1;

	/**
	 * Package-private, so instances can only be created within this package, as POIResponse and
	 * HxCCPromotionRequest do.
	 */
	POIRspRecord() {

	}

	/**
	 * With id 7 and latitude 1.5 the text starts "POIRspRecord  id 7 latitude 1.5", with a doubled
	 * space after the prefix; subName, categoryID and the media fields are left out.
	 */
	public String toString() {
		StringBuffer res = new StringBuffer("POIRspRecord ");
		res.append(" ").append("id").append(" ").append(id);
		res.append(" ").append("latitude").append(" ").append(latitude);
		res.append(" ").append("longitude").append(" ").append(longitude);
		res.append(" ").append("name").append(" ").append(name);
		res.append(" ").append("description").append(" ").append(description);
		res.append(" ").append("street").append(" ").append(street);
		res.append(" ").append("city").append(" ").append(city);
		res.append(" ").append("state").append(" ").append(state);
		res.append(" ").append("zipcode").append(" ").append(zipcode);
		res.append(" ").append("phone").append(" ").append(phone);
		res.append(" ").append("distance").append(" ").append(distance)
				.append(" ").append("Ad type:").append(adType);
		res.append(" ").append("rating: ").append(" ").append(averageRating);
		return res.toString();
	}
}
