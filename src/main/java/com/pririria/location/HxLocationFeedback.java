/*
 * A worker job that uploads collected GSM feedback records over HTTP. Records are queued with add,
 * and checkStart lets the job run only when the queue is non-empty. process builds form pairs with
 * getHttpEntity and posts them to the improve endpoint. The reply goes to processContent, which
 * does nothing with it.
 */
package com.pririria.location;

import com.pririria.location.engine.HxGsmFeedbackData;
import com.pririria.net.HttpRequest;
import com.pririria.util.worker.Job;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HxLocationFeedback extends Job {
	private static String ServiceHost = "http://loc-service.example/LocAPI/locmgr/improve/API_KEY_PLACEHOLDER";
    private String s_AccountName ="test";
    private String s_AccountPassword ="test";
    private List<HxGsmFeedbackData> l_HxFeedbackData;
    private boolean b_Encoded;
    
    public HxLocationFeedback() {
    	l_HxFeedbackData = new ArrayList<HxGsmFeedbackData>();
    }
    
    public void add(HxGsmFeedbackData rHxGsmFeedbackData) {
    	l_HxFeedbackData.add(rHxGsmFeedbackData);
    }
    
    protected boolean checkStart(){
        // An empty queue returns false, so nothing is posted.
        if(l_HxFeedbackData.size() > 0){
            return true;
        }else{
            return false;
        }
    }
    
    protected List<NameValuePair> getHttpEntity() {
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("account_name", s_AccountName));
        nvps.add(new BasicNameValuePair("account_password", s_AccountPassword));
        
        // Records are joined with commas in list order: records A and B give "A,B", and no records
        // give an empty string.
        StringBuffer sb_cellinfo = new StringBuffer();
        if(l_HxFeedbackData.size() > 0){
	        HxGsmFeedbackData hfd;
	        ListIterator<HxGsmFeedbackData> iter = l_HxFeedbackData.listIterator();
	        
	        // The first next() cannot fail only because the size check above guarantees at least
	        // one element.
	        while(true){
	        	hfd = iter.next();
	        	sb_cellinfo.append(hfd.getEncodeString());
	        	if(iter.hasNext()){
		        	sb_cellinfo.append(",");
	        	}else{
	        		break;
	        	}
	        }
        }
        
        nvps.add(new BasicNameValuePair("cellInfo", sb_cellinfo.toString()));
        
        // b_Encoded starts false, which gives "n".
        if (b_Encoded) {
            nvps.add(new BasicNameValuePair("isEncoded", "y"));
        } else {
            nvps.add(new BasicNameValuePair("isEncoded", "n"));
        }
        
        return nvps;
    }

	protected void processContent(String content) {
	}

    protected void setHttpParameters(List<NameValuePair> params) {
    }

    @Override
    protected void process() {
        String result = HttpRequest.hxHttpPost(ServiceHost, null, getHttpEntity());
        processContent(result);
    }
}
