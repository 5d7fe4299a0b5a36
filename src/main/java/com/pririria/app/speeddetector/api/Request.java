/*
 * Builds request URLs for the speed service, fetches them through HttpRequest.hxHttpGet and turns
 * the JSON bodies into HxRadar and HxGasStation arrays, an HxMsg, a version string, a login flag
 * or a registered uid. Each fetching call composes its URL from URL_SPEED or HOST, fetches once,
 * and hands the body to a protected parser, which can also be called on its own with a stored
 * body. Parsers return null when the JSON is malformed or lacks a field. The methods share no
 * mutable state, so they can be called in any order.
 */
package com.pririria.app.speeddetector.api;

import android.net.Uri;

import com.pririria.net.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	
	private static final String TEST_HOST = "http://test.speed.example/";
	private static final String HOST = "http://api.speed.example/SpeedAPI/";
	/**
	 * Base for every speed endpoint except the version check, which sits directly under HOST.
	 */
	private static final String URL_SPEED = HOST + "speed/";
	
	
	public static HxRadar[] getRadar(String uid, double latitude, double longitude, int rangeInMeter)
	{	    
	    StringBuilder url = new StringBuilder(URL_SPEED);
	    // Path form is radars/uid/lat,lon/range: uid u1 at 25.03, 121.56 within 500 m gives
	    // speed/radars/u1/25.03,121.56/500. The values are appended without encoding.
	    url.append("radars").append("/").append(uid).append("/").append(latitude)
	       .append(",").append(longitude).append("/").append(rangeInMeter);
	    
	    String content = HttpRequest.hxHttpGet(url.toString());
	    return getRadar(content);
	}
	
	
	public static HxGasStation[] getGasStation(String uid, double latitude, double longitude, int rangeInMeter)
	{
	    
        StringBuilder url = new StringBuilder(URL_SPEED);
        // Same path shape as the radar query, but under oilstns.
        url.append("oilstns").append("/").append(uid).append("/").append(latitude)
           .append(",").append(longitude).append("/").append(rangeInMeter);
        
        String content = HttpRequest.hxHttpGet(url.toString());
        return getGasStation(content);
	}
	
	
	/**
	 * Returns the version field of the vcheck/speeddetector reply, or null when the request or the
	 * parse throws, including when the version key is missing.
	 */
	public static String getVersionCheck()
	{	    
	    String version = null;
	    
    	try
    	{	    	    
	        String content = HttpRequest.hxHttpGet(HOST + "vcheck/speeddetector");
	        
	        JSONObject json = new JSONObject(content);
	        version = json.getString("version");
    	}
    	catch (Exception e) {}
    	
    	return version;
	}
	
	
	public static boolean getLogin(String uid)
	{
	    try
        {           
            String content = HttpRequest.hxHttpGet(URL_SPEED + "login/" + uid);
            // This matches true anywhere in the body, so a reply such as {"ok":true} counts as
            // logged in. Any exception, including one from a null body, leaves the result false.
            if(content.contains("true")) return true;
        }
        catch(Exception e) {}
	            
	    return false;
	}
	
	
	/**
	 * Sends the five registration fields as a query string on speed/register and returns the uid
	 * parsed from the reply. It returns null if anything throws or the reply lacks uid.
	 */
	public static String sendRegister(String imei, String sex, String carYear, String carCC, String mcc)
	{	    
        String uid = null;
        
        try
        {            
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            
            parameters.add(new BasicNameValuePair("imei", imei));
            parameters.add(new BasicNameValuePair("sex", sex));
            parameters.add(new BasicNameValuePair("car_year", carYear));
            parameters.add(new BasicNameValuePair("car_cc", carCC));
            parameters.add(new BasicNameValuePair("mcc", mcc));
            
            String content = HttpRequest.hxHttpGet(getParameters("register", parameters));
            uid = getUid(content);
        }
        catch (Exception e) {}
        
        return uid;
	}
	
	
    /**
     * Produces URL_SPEED + method + ? + name=value pairs joined by &, passing each value through
     * Uri.encode and using the names as given. The list must hold at least one pair, because the
     * loop reads index 0 before comparing with size.
     */
    public static String getParameters(String method, List<NameValuePair> parameters)
    {
        NameValuePair parameter;
        
        StringBuilder url = new StringBuilder(URL_SPEED);
        url.append(method).append("?");
                
        int i = 0;
        int size = parameters.size();
        
        do
        {
            parameter = parameters.get(i);
            url.append(parameter.getName()).append("=").append(Uri.encode(parameter.getValue()));
            
            ++ i;
            
            // The separator goes only between pairs: with two pairs, i becomes 1 and & is
            // appended, then i becomes 2 and the loop breaks, giving a=1&b=2.
            if(i < size) url.append("&");
            else break;
            
        }while(true);
        
        return url.toString();
    }
	
    
	/**
	 * Parses the radars array. One element lacking any of the five fields makes the whole result
	 * null rather than a partial array, and an empty array yields a zero-length array.
	 */
	protected static HxRadar[] getRadar(String content)
	{	    
	    try
        {
	        JSONArray ary = (new JSONObject(content)).getJSONArray("radars");
	        HxRadar[] radars = new HxRadar[ary.length()];
	        
	        int radarCount = radars.length;
	        
	        for (int i = 0; i < radarCount; ++i)
	        {	            	            
	            JSONObject obj = ary.getJSONObject(i);
	            
	            HxRadar radar = new HxRadar();
	            
	            radar.latitude = obj.getDouble("latitude");
	            radar.longitude = obj.getDouble("longitude");
	            radar.direction = obj.getInt("direction");
	            radar.speedlimit = obj.getInt("speedlimit");
	            radar.distance = obj.getDouble("distance");
	            
	            radars[i] = radar;
	        }
	        
	        return radars;
        }
        catch (JSONException e)
        {
            return null;
        }
	}
	
    
    /**
     * Uses the same all-or-nothing parse for the oilstns array, with poi_name mapped to name.
     */
    protected static HxGasStation[] getGasStation(String content)
    {        
        try
        {
            JSONArray ary = (new JSONObject(content)).getJSONArray("oilstns");
            HxGasStation[] gasStations = new HxGasStation[ary.length()];                      
          
            int stationCount = gasStations.length;
            
            for (int i = 0; i < stationCount; ++i)
            {                                  
                JSONObject jsObj = ary.getJSONObject(i);
                
                HxGasStation station = new HxGasStation();
                
                station.latitude = jsObj.getDouble("latitude");
                station.longitude = jsObj.getDouble("longitude");
                station.name = jsObj.getString("poi_name");
                station.city = jsObj.getString("city");
                station.address = jsObj.getString("address");                   
                
                gasStations[i] = station;                               
            }
            
            return gasStations;
        }
        catch (JSONException e)
        {
            return null;
        }
    }
    

    /**
     * Returns the uid string, or null when the body is not JSON or has no uid.
     */
    protected static String getUid(String content)
    {
        String uid;
         
        try
        {
            JSONObject json = new JSONObject(content);
            uid = json.getString("uid");
        }
        catch (JSONException e)
        {
            uid = null;
        }
        
        return uid;
    }
    
    
    public static HxMsg getMsg(String uid)
    {
        StringBuilder url = new StringBuilder(URL_SPEED);
        url.append("msgs").append("/").append(uid);
        
        String content = HttpRequest.hxHttpGet(url.toString());
        return getMsgs(content);
    }    
    
    
    /**
     * Starts with an empty HxMsg and fills news only when err is 0. A nonzero err, a missing err
     * or news key, or bad JSON each return null instead.
     */
    protected static HxMsg getMsgs(String content)
    {
        HxMsg hxMsg = new HxMsg();
        
        try
        {        
            JSONObject json = new JSONObject(content);
            
            if(json.getInt("err") == 0)
            {                
                JSONArray jnews = json.getJSONArray("news");
                int size = jnews.length();
                String[] news = new String[size];
                
                for (int i = 0; i < size; ++i)
                    news[i] = jnews.getString(i);
                
                hxMsg.news = news;
            }
            else
            {
                hxMsg = null;
            }
        }
        catch (JSONException e)
        {
            hxMsg = null;
        }
        
        return hxMsg;
    }    
}
