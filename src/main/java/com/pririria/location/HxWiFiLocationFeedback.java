/*
 * A worker job that uploads Wi-Fi observations paired with cell info and optional coordinates.
 * Each entry queued with add is wrapped as an HxWifiFeedbackData. process turns their encoded
 * strings into one JSON-like array and posts it with the id set by setID.
 */
package com.pririria.location;

import com.pririria.location.engine.Cellinfo;
import com.pririria.location.engine.HxWifiinfo;
import com.pririria.net.HttpRequest;
import com.pririria.util.worker.Job;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HxWiFiLocationFeedback extends Job {
    private List<HxWifiFeedbackData> l_HxFeedbackData;
    private String mId;

    public void setID(String id){
        this.mId = id;
    }
    
    public HxWiFiLocationFeedback() {
        l_HxFeedbackData = new ArrayList<HxWifiFeedbackData>();
        // This id is used until setID is called.
        mId = "0";
    }
    
    public void add(Cellinfo rCi, HxWifiinfo rWi) {
        // Without coordinates, latitude and longitude are passed as null.
        l_HxFeedbackData.add(new HxWifiFeedbackData(rCi, null, null, rWi));
    }
    public void add(Cellinfo rCi, double latitude, double longitude, HxWifiinfo rWi) {
            // Coordinates are stored as String.valueOf text, so 25.03 becomes "25.03".
            l_HxFeedbackData.add(new HxWifiFeedbackData(rCi, String.valueOf(latitude), String.valueOf(longitude), rWi));

    }
    

	@Override
	protected void process() {

        StringBuffer sb_cellinfo = new StringBuffer();
        // Builds {"wifi":["a","b"]} for two entries and {"wifi":[]} for none.
        sb_cellinfo.append("{\"wifi\":[");
        
        HxWifiFeedbackData hfd;
        ListIterator<HxWifiFeedbackData> iter;
        if(l_HxFeedbackData.size() > 0){
            iter = l_HxFeedbackData.listIterator();
            // The first next() cannot fail only because the size check above guarantees at least
            // one element.
            while(true){
                hfd = iter.next();
                sb_cellinfo.append("\"");
                sb_cellinfo.append(hfd.getEncodedString());
                sb_cellinfo.append("\"");
                if(iter.hasNext()){
                    sb_cellinfo.append(",");
                }else{
                    break;
                }
            }
        }
        sb_cellinfo.append("]}");
                
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("id", mId));
        
        postData.add(new BasicNameValuePair("wifi", sb_cellinfo.toString()));
        
        // Nothing is read back from this call, so the outcome of the upload is not checked in this
        // method.
        HttpRequest.httpPost("http://loc-service.example/WifiAPI/wifimanager/add", "API_USER_PLACEHOLDER", "apikey", null, postData);
        
    
	}
}
