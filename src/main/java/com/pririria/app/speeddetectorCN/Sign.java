/*
 * Collects the user's sex, car year and engine size, registers the device with a server, and then
 * opens the main speed screen. The year and size buttons open their spinners; the spinner
 * listeners copy the picked position into mCarYear or mCarCC and put the picked label on the
 * button. OK checks that both were picked, then clickOk sends the data on a separate thread. A
 * returned uid is stored and SpeedDetector is started, while a null result shows a connection
 * error on the UI thread through mHandler.
 */
package com.pririria.app.speeddetectorCN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.MyViews;
import com.pririria.app.speeddetector.api.Request;

public class Sign extends Activity implements View.OnClickListener {
	
	private ImageButton mButtonSex;
	private Button mButtonYear;
	private Button mButtonCarCC;
	private ImageButton mButtonOK;
	private Spinner mSpinnerYear;
	private Spinner mSpinnerCarCC;
	// the default value is boy(1), -1(use year, cc select)
	private String mSex = "1";
	private String mCarYear = "-1";
	private String mCarCC = "-1";
	
	// set when Button_year or Button_cc is pressed
	private boolean mIsClickYear = false;
	private boolean mIsClickCC = false;
	// posts UI updates from the register thread
	final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign);
		initView();
	}
	
	private void initView(){
		MyViews.setBackground(this);
	    mButtonSex = (ImageButton) findViewById(R.id.ImageButton_Sex);
	    mButtonYear = (Button) findViewById(R.id.Button_Year);
		mButtonCarCC = (Button) findViewById(R.id.Button_CC);
	    mButtonOK = (ImageButton) findViewById(R.id.ImageButton_Ok);
	   
		mSpinnerYear = (Spinner) findViewById(R.id.Spinner_Year);
		mSpinnerCarCC = (Spinner) findViewById(R.id.Spinner_CC);
		setAdapter();
		mSpinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
					// The spinner position index is sent as the value, not the item label.
					// Spinners report an initial selection on layout, so only a pick after the
					// button was pressed replaces "-1".
					if (!mIsClickYear) return;
					mCarYear = String.valueOf(pos);
					mButtonYear.setText(parent.getItemAtPosition(pos).toString());
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		mSpinnerCarCC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
					if (!mIsClickCC) return;
					mCarCC = String.valueOf(pos);
					mButtonCarCC.setText(parent.getItemAtPosition(pos).toString());
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		MyViews.setViewTouchListener(mButtonYear, R.drawable.btn_selectbar, R.drawable.btn_selectbar_f);
		MyViews.setViewTouchListener(mButtonCarCC, R.drawable.btn_selectbar, R.drawable.btn_selectbar_f);
		MyViews.setViewTouchListener(mButtonOK, R.drawable.btn_ok, R.drawable.btn_ok_click);
		mButtonSex.setOnClickListener(this);
		mButtonYear.setOnClickListener(this);
		mButtonCarCC.setOnClickListener(this);
		mButtonOK.setOnClickListener(this);
	}
	
	/**
	 * Both spinners are filled from string-array resources, and the positions in these arrays are
	 * what gets sent as year and cc.
	 */
	private void setAdapter(){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    	        this, R.array.register_year, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerYear.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(
    	        this, R.array.register_cc, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCarCC.setAdapter(adapter);		
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ImageButton_Sex:
				// Each tap flips mSex between "1" with the boy image and "0" with the girl image.
				if(mSex=="1"){
					mButtonSex.setBackgroundResource(R.drawable.btn_girl);
					mSex="0";
				}
				else {
					mButtonSex.setBackgroundResource(R.drawable.btn_boy);
					mSex="1";
				}				
				break;
			case R.id.Button_Year:
				// The flag is set before the spinner opens, so the listener accepts the selection
				// that follows.
				mIsClickYear = true;
				mSpinnerYear.performClick();	
				break;
			case R.id.Button_CC:
				mIsClickCC = true;
				mSpinnerCarCC.performClick();
				break;
			case R.id.ImageButton_Ok:
				// Both values stay "-1" until a spinner pick is made after its button was pressed,
				// so registration cannot be sent until both have been chosen.
				if(mCarCC.equals("-1") || mCarYear.equals("-1")){ // 未填資料
					MyViews.alertMessage(this, getString(R.string.sign_nodata));
				}
				else{
					clickOk();					
				}
				break;
		}
	}
	
	private void clickOk(){
		final ProgressDialog progressDialog = ProgressDialog.show(Sign.this,
			    getString(R.string.wait), getString(R.string.wait));
		// Reads the positions again from the spinners; these match what the listeners stored once
		// both were picked.
		mCarYear = String.valueOf(mSpinnerYear.getSelectedItemPosition());
		mCarCC = String.valueOf(mSpinnerCarCC.getSelectedItemPosition());
		Thread registerThread = new Thread() {
			public void run() {
				// The request runs on its own thread, and the progress dialog stays up until it
				// returns, whether it succeeds or fails.
				String uid = Request.sendRegister(getImei(), mSex, mCarYear, mCarCC, getString(R.string.mcc));
				// if return null error to register
				if ( uid != null) {
					MyPreference.saveUid(Sign.this,uid);
					startActivity(new Intent(Sign.this, SpeedDetector.class));
					Sign.this.finish();
				} else {
					// uiupdate alert
			        mHandler.post(new Runnable() {
			            public void run() {    
			            	MyViews.alertMessage(Sign.this, getString(R.string.connection_error));            
			            }
			        });
				}
				progressDialog.dismiss();
			}
		};
		registerThread.start();   
	}
	
	/**
	 * Returns the device id from TelephonyManager, which is sent as the first argument of the
	 * register request.
	 */
	private String getImei(){
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
