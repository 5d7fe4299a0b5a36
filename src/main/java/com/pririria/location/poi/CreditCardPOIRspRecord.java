/*
 * Adds promotion text, its from and to dates, and the issuing bank to a POI record.
 */
package com.pririria.location.poi;

/**
 * 
 * Credit Card POI response record.
 *
 */
public class CreditCardPOIRspRecord extends POIRspRecord {

	public String promoInfo;

	public String fromDate;

	public String toDate;

	public String bankName = null;

	public int bankId = -1;

}
