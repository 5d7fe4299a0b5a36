/*
 * Fetches promotion records near a point for a bank and category over an HTTP service call, and
 * turns the JSON reply into CreditCardPOIRspRecord objects. The static get methods build a
 * request, call the inherited run, and return getResult. The constructors only store parameters
 * through init. The protected hooks supply the start check, form body, request parameters and
 * reply parsing. Results live in m_PromoResults, which stays null until processContent allocates
 * it.
 */
package com.pririria.location.poi;

import com.pririria.location.LocationConstants;
import com.pririria.net.HxServiceRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HxCCPromotionRequest extends HxServiceRequest {

	private static final String SERVICE_NAME = "PriririaService";
	private static final String CLASS_NAME = "CCPromotions";
	private static final String VERSION = "1.1";
	
	private CreditCardPOIRspRecord[] m_PromoResults;
	
	/**
	 * Returns whatever getResult holds after run, which is null unless processContent allocated
	 * the array.
	 */
	public static CreditCardPOIRspRecord[] get(int bankID, int categoryID, double latitude, double longitude) {
		HxCCPromotionRequest r = new HxCCPromotionRequest(bankID,categoryID,latitude,longitude);
		r.run();
		return r.getResult();
	}
	
	/**
	 * Same as the other get, but a non-null userAgent is passed to setUserAgent first.
	 */
	public static CreditCardPOIRspRecord[] get(int bankID, int categoryID, double latitude, double longitude, String userAgent) {
		HxCCPromotionRequest r = new HxCCPromotionRequest(bankID,categoryID,latitude,longitude, userAgent);
		r.run();
		return r.getResult();
	}
	
	public HxCCPromotionRequest(int bankID, int categoryID, double latitude, double longitude) {
		super(SERVICE_NAME, CLASS_NAME, VERSION);
		init(bankID,categoryID,latitude,longitude,null);
	}
	
	public HxCCPromotionRequest(int bankID, int categoryID, double latitude, double longitude, String userAgent) {
		super(SERVICE_NAME, CLASS_NAME, VERSION);
		init(bankID,categoryID,latitude,longitude,userAgent);
	}
	
	private int i_BankID=0;
	private int i_CategoryID;
	private double d_Latitude;
	private double d_Longitude;
	
	private String s_AccountName="YOUR_ACCOUNT_NAME";
	private String s_Key="YOUR_API_KEY";
	
	/**
	 * Shared by both constructors; a null userAgent means setUserAgent is never called.
	 */
	private void init(int bankID, int categoryID, double latitude, double longitude, String userAgent) {
		i_BankID = bankID;
		i_CategoryID = categoryID;
		d_Latitude = latitude;
		d_Longitude = longitude;
		
		if (userAgent != null) {
			setUserAgent(userAgent);
		}
	}
	
	/**
	 * Returns false when the bank ID is 0 or either coordinate is exactly 0.0, so a point on the
	 * equator or prime meridian is rejected too; e.g. bank 1 at (0.0, 12.5) fails.
	 */
	protected boolean checkStart() {
		return i_BankID != 0 && d_Latitude != 0 && d_Longitude != 0;
	}

	/**
	 * Builds a UTF-8 form body holding only account_name; bank, category and coordinates go
	 * through setHttpParameters. The catch cannot fire on a standard JVM, since UTF-8 support is
	 * required.
	 */
	protected HttpEntity getHttpEntity() {
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("account_name", s_AccountName));
		UrlEncodedFormEntity entity=null;
		try {
			entity = new UrlEncodedFormEntity(nvps,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		return entity;
	}
	/**
	 * Expects an object with a promotionInfo array. Each element needs poiName, categoryID,
	 * address (street, city, phone), location (latitude, longitude), distance, promotion, bankName
	 * and bankID, or a getter throws JSONException, reported through setError(-1, message). frDate
	 * and toDate are optional and become empty strings when absent or JSON null.
	 */
	protected void processContent(String content) 
	{
		try {
			JSONObject jCatObj = new JSONObject(content);
			JSONArray promoInfo= jCatObj.getJSONArray("promotionInfo");
			int size = promoInfo.length();
			
			m_PromoResults = new CreditCardPOIRspRecord[size];
			for(int i =0; i < size; i++) {
				CreditCardPOIRspRecord r = new CreditCardPOIRspRecord();
				JSONObject oo = promoInfo.getJSONObject(i);
				r.name = oo.getString("poiName");
				r.categoryID = oo.getInt("categoryID");
				JSONObject jAddress = oo.getJSONObject("address");
				r.street = jAddress.getString("street");
				r.city = jAddress.getString("city");
				r.phone = jAddress.getString("phone");
				JSONObject jLocation = oo.getJSONObject("location");
				r.latitude = jLocation.getDouble("latitude");
				r.longitude = jLocation.getDouble("longitude");
				r.distance = oo.getDouble("distance");
				r.promoInfo = oo.getString("promotion");
				r.fromDate = oo.has("frDate")&&!oo.isNull("frDate")?oo.getString("frDate"):"";
				r.toDate = oo.has("toDate")&&!oo.isNull("toDate")?oo.getString("toDate"):"";
				r.bankName = oo.getString("bankName");
				r.bankId = oo.getInt("bankID");
				
				m_PromoResults[i] = r;
			}		
		} catch (JSONException e) {
			setError(-1, e.getMessage());
		}
	}
	
	public CreditCardPOIRspRecord[] getResult() {
		return m_PromoResults;
	}

	@Override
	protected void setHttpParameters(List <NameValuePair> params) {
		// The (int) casts below truncate toward zero, so a scaled value of -33867890.7 is sent as
		// -33867890, not rounded down.
		params.add(new BasicNameValuePair("key", s_Key));
		params.add(new BasicNameValuePair("bank", String.valueOf(i_BankID)));
		params.add(new BasicNameValuePair("category", String.valueOf(i_CategoryID)));
		// coordinates are sent as integer micro-degrees
		params.add(new BasicNameValuePair("lat", String.valueOf((int)(d_Latitude *LocationConstants.LALON_CONV_RATIO))));
		params.add(new BasicNameValuePair("lon", String.valueOf((int)(d_Longitude*LocationConstants.LALON_CONV_RATIO))));
	}

}
