/*
 * Serializes a POI query into an RPC request body and pairs each request with a new POIResponse
 * that decodes the reply. The constructor defaults the action to CREDIT_CARD_PROMOTION. writeBody
 * picks a writer by the inherited _action, and each writer emits a fixed field sequence that the
 * receiver must read in the same order. Callers set fields through the setters before the message
 * is written.
 */
package com.pririria.location.poi;

import com.pririria.rpc.RpcRequestMessage;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * POI Request.
 *
 */
public class POIRequest extends RpcRequestMessage 
{
	public POIRequest() {
		super(new POIResponse());
		setAction(POIConstants.CREDIT_CARD_PROMOTION);
	}

	protected String getObjectName() {
		return "POIRequest";
	}

	protected void writeBody(DataOutputStream os) throws IOException 
	{
		// Actions without a case, such as SEARCH, write an empty body.
		switch (_action) {
		case POIConstants.SEARCHNEARBY:
			writeSearchNearBy(os);
			break;
		case POIConstants.SEARCHNEARBY_BY_ADDRESS:
			writeSearchNearByAddress(os);
			break;
		case POIConstants.CREDIT_CARD_PROMOTION:
			writeSearchCreditCard(os);
			break;
		case POIConstants.SEARCH_NEARBY_SHOPPING:
			writeSearchNearbyShopping(os);
			break;
		}
	}

	protected void writeSearchNearBy(DataOutputStream os) throws IOException 
	{
		writeUTF(os, _keywords);
		writeUTF(os, _address);
		writeUTF(os, _countryCode);
		os.writeInt(_dist);
	}

	/**
	 * Same layout as writeSearchNearbyShopping: keywords, category, latitude, longitude, distance,
	 * each int as four big-endian bytes.
	 */
	protected void writeSearchNearByAddress(DataOutputStream os) throws IOException 
	{
		writeUTF(os, _keywords);
		os.writeInt(_categoryID);
		os.writeInt(_latitude);
		os.writeInt(_longitude);
		os.writeInt(_dist);
	}

	/**
	 * Sends bank ID and offset where the other int-field writers send distance, so the layouts are
	 * not interchangeable.
	 */
	protected void writeSearchCreditCard(DataOutputStream os) throws IOException 
	{
		writeUTF(os, _keywords);
		os.writeInt(_categoryID);
		os.writeInt(_latitude);
		os.writeInt(_longitude);
		os.writeInt(_bankId);
		os.writeInt(_offset);
	}

	protected void writeSearchNearbyShopping(DataOutputStream os)
			throws IOException 
	{
		writeUTF(os, _keywords);
		os.writeInt(_categoryID);
		os.writeInt(_latitude);
		os.writeInt(_longitude);
		os.writeInt(_dist);
	}

	// getters and setters
	public int getCategoryID() 
	{
		return _categoryID;
	}

	public void setCategoryID(int categoryID) 
	{
		this._categoryID = categoryID;
	}

	public void setKeywords(String keywords) 
	{
		this._keywords = keywords;
	}

	public String getKeywords() 
	{
		return _keywords;
	}

	public void setLatitude(int latitude) 
	{
		this._latitude = latitude;
	}

	public void setLongitude(int longitude) 
	{
		this._longitude = longitude;
	}

	public int getDist() 
	{
		return _dist;
	}

	public void setDist(int dist) 
	{
		this._dist = dist;
	}

	public void setBankID(int bankID) 
	{
		_bankId = bankID;
	}

	public int getBankID() 
	{
		return _bankId;
	}

	// fields
	private int _latitude = 0;

	/**
	 * Coordinates are whole ints here, unlike the double coordinates in POIRspRecord.
	 */
	private int _longitude = 0;

	private int _categoryID = 0;

	private String _keywords = "";

	private int _dist = 0;

	private String _countryCode = "US";

	private String _address = "";
	
	/**
	 * Defaults to bank 1 when setBankID is never called.
	 */
	private int _bankId = 1;

	private int _offset = 0;
}
