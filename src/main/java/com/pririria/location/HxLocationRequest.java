/*
 * A worker job that asks the position service where one cell description is. process posts account
 * fields, the cell string and an encoding flag. processContent then parses the JSON reply into an
 * HxLocationResponse, which getResult returns. The result is null before process runs and when the
 * reply is empty or malformed.
 */
package com.pririria.location;

import com.pririria.net.HttpRequest;
import com.pririria.util.worker.Job;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HxLocationRequest extends Job {
	private static String ServiceHost = "http://loc-service.example/LocAPI/locmgr/ToPosition/API_KEY_PLACEHOLDER";
    private String s_AccountName ="test";
    private String s_AccountPassword ="test";
    private String s_CellInfo = "";
    private String s_Key = "abcdef";
    private boolean b_Encoded;
    private HxLocationResponse m_LocationResponse;
    
    
    /**
     * rS_CellInfo is sent unchanged in the cellInfo field; rB_Encoded only chooses "y" or "n" for
     * isEncoded.
     */
    public HxLocationRequest(String rS_CellInfo, boolean rB_Encoded) {
    	s_CellInfo = rS_CellInfo;
    	b_Encoded = rB_Encoded;
    }

     
    protected List<NameValuePair> getHttpEntity() {
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("account_name", s_AccountName));
        nvps.add(new BasicNameValuePair("account_password", s_AccountPassword));
        nvps.add(new BasicNameValuePair("cellInfo", s_CellInfo));

        if (b_Encoded) {
            nvps.add(new BasicNameValuePair("isEncoded", "y"));
        } else {
            nvps.add(new BasicNameValuePair("isEncoded", "n"));
        }
        
        return nvps;
    }

	protected void processContent(String content) {
		// A null reply and an empty reply both clear the result.
		if(content != null && !content.equals("")){
			JSONObject o = null;
			try {
				o = new JSONObject(content);
				// The response is assigned before parsing. If any of the six keys is missing or
				// its value cannot be converted, JSONException is thrown partway and the
				// half-filled object is dropped.
				m_LocationResponse = new HxLocationResponse();
				m_LocationResponse.latitude = o.getDouble("latitude");
				m_LocationResponse.longitude = o.getDouble("longitude");
				m_LocationResponse.hAccuracy = o.getDouble("HAccuracy");
				m_LocationResponse.lRssiBound = o.getInt("LRssiBound");
                m_LocationResponse.hRssiBound = o.getInt("HRssiBound");
				m_LocationResponse.status = o.getString("status");
			} catch (JSONException e) {
				m_LocationResponse = null;
			}
		}else{
			m_LocationResponse = null;
		}
	}
    
    public HxLocationResponse getResult(){
    	return m_LocationResponse;
    }

    protected void setHttpParameters(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("key", s_Key));
    }

    @Override
    protected void process() {
        String result = HttpRequest.hxHttpPost(ServiceHost, null, getHttpEntity());
        processContent(result);
    }
}
