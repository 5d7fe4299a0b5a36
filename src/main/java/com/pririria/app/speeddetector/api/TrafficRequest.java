/*
 * Queries and reports traffic-jam and police points to the traffic service, parsing each reply's
 * ret array into Traffic objects. The two request methods cache their latest result in static
 * fields. The getters read those fields until clear or the next request replaces them, so every
 * caller in the process shares one copy. Jam queries and jam reports carry a CRC32 key derived
 * from the coordinate strings, while police calls send none. Report methods succeed only when the
 * reply's ret value is the string 1.
 */
package com.pririria.app.speeddetector.api;

import com.pririria.net.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficRequest
{

	private static final String TEST_HOST = "http://test.traffic.example/";
	private static final String HOST = "http://api.speed.example/TrafficAPI/";
	private static final String URL = HOST + "trmgr/";
	
	private static final String RADARS = "radars";
	
	// const
	private static final String RET = "ret";
	
	/**
	 * Last jam result, which is null before any request, after clear, or when the last reply
	 * failed to parse.
	 */
	private static Traffic[] mTraffics = null;
	private static Traffic[] mPolice = null;
	
	/**
	 * Parses a radars array with the same all-or-nothing rule: any element missing a field makes
	 * the whole result null.
	 */
	protected static HxRadar[] getRadar(String content)
	{	    
	    try
        {
	        JSONArray ary = (new JSONObject(content)).getJSONArray(RADARS);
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
	
	public static Traffic[] requestTrafficJam(double latitude, double longitude, int rangeInMeter)
	{
        StringBuilder url = new StringBuilder(URL);
        // String.valueOf(double) formats a value the same way as append(double), so the key is
        // computed over exactly the latitude and longitude text that appears in the path.
        url.append("sd_noauth_get").append("/").append(getKey(String.valueOf(latitude), String.valueOf(longitude)))
           .append("/").append(latitude).append("/").append(longitude)
           .append("/").append(rangeInMeter);
        
        String content = HttpRequest.hxHttpGet(url.toString());
        
        // The cache is overwritten even with null, so a failed parse also drops the previously
        // held jam list.
        mTraffics = getTraffics(content);      
	    return mTraffics;
	}
	
	public static Traffic[] requestPolice(double latitude, double longitude, int rangeInMeter)
    {
        StringBuilder url = new StringBuilder(URL);
        url.append("sd_noauth_get_police").append("/").append(latitude).append("/")
           .append(longitude).append("/").append(rangeInMeter);
        
        String content = HttpRequest.hxHttpGet(url.toString());      
        mPolice = getTraffics(content);
        return mPolice;
    }
	
	public static Traffic[] getTrafficJam()
	{
	    return mTraffics;
	}
	
	public static Traffic[] getPolice()
    {
	    return mPolice;
    }
	
	public static void clear()
	{
	    mTraffics = null;
	    mPolice = null;
	}
	
	private static Traffic[] getTraffics(String content)
	{
	    return getTraffics(RET, content);
	}
	
	/**
	 * method is the name of the JSON array key. Each element needs lat, lon and exp_secs, and one
	 * missing field makes the whole result null.
	 */
	private static Traffic[] getTraffics(String method, String content)
	{        
        try
        {
            JSONObject json = new JSONObject(content);
            JSONArray ary = json.getJSONArray(method);
            
            int size = ary.length();
            Traffic[] traffics = new Traffic[size];
                        
            for (int i = 0; i < size; ++i)
            {              
                JSONObject obj = ary.getJSONObject(i);
                      
                Traffic traffic = new Traffic();
                traffic.latitude = obj.getDouble("lat");
                traffic.longitude = obj.getDouble("lon");
                traffic.exp_secs = obj.getString("exp_secs");
                traffics[i] = traffic;
            }
            
            return traffics;
        }
        catch (JSONException e)
        {
            return null;
        }
	}
	
	/**
	 * The key is the CRC32 of latitude + crc + longitude: 25.0 and 121.5 hash the text
	 * 25.0crc121.5. It is printed as an unsigned decimal of at most 4294967295, over bytes in the
	 * platform default charset.
	 */
	private static String getKey(String latitude, String longitude)
	{
	    StringBuilder sb = new StringBuilder();
        sb.append(latitude).append("crc").append(longitude);
        
        return String.valueOf(getCRC32(sb.toString().getBytes()));
	}
	
	private static long getCRC32(byte[] bytes)
	{
	    CRC32 crc = new CRC32();
	    crc.update(bytes);
	    
	    return crc.getValue();
	}
	
	public static boolean sendReport(String latitude, String longitude)
	{	    
	    boolean result = false;
	    
	    try
	    {	        
    	    List<String> parameters = new ArrayList<String>();       
    	    // The key is computed from the caller's exact strings, so 25.0 and 25.00 produce
    	    // different keys.
    	    parameters.add(getKey(latitude, longitude));
    	    parameters.add(latitude);
            parameters.add(longitude);
            
            String content = HttpRequest.hxHttpGet(HttpRequest.gerUriSegament(URL,"sd_noauth_add", parameters));
            
            String ret = null;
            
            // A body that is not JSON or lacks ret leaves ret null, which checkSendReport turns
            // into false. The outer catch covers failures from building or sending the request.
            try
            {
                JSONObject jObj = new JSONObject(content);
                ret = jObj.getString(RET);
            }
            catch (JSONException e)
            {
                ret =  null;
            }
          
            result = checkSendReport(ret);
	    }
	    catch (Exception e)
	    {
	        result = false;
	    }
	    
	    return result;
	}
	
	public static boolean sendPoliceReport(String latitude, String longitude)
	{	    
        boolean result = false;
        
        try
        {           
            // Police reports send only the coordinates, without a key.
            List<String> parameters = new ArrayList<String>();       
            parameters.add(latitude);
            parameters.add(longitude);
            
            String content = HttpRequest.hxHttpGet(HttpRequest.gerUriSegament(URL,"sd_noauth_add_police", parameters));
            
            String ret = null;
            
            try
            {
                JSONObject jObj = new JSONObject(content);
                ret = jObj.getString(RET);
            }
            catch (JSONException e)
            {
                ret =  null;
            }
          
            result = checkSendReport(ret);
        }
        catch (Exception e)
        {
            result = false;
        }
        
        return result;
	}
    
    private static boolean checkSendReport(String ret)
    {
        boolean result;
        
        // Only the exact string 1 counts as success, so 0, null and 1.0 all yield false.
        if(ret != null && ret.equals("1"))
            result = true;
        else
            result = false;
        
        return result;
    }
}
