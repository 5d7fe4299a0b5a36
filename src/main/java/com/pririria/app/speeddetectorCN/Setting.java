/*
 * Lets the user choose the over-speed alarm options and stores them through MyPreference. onCreate
 * loads the stored values into the fields, finds the views, attaches the listeners, and then draws
 * every control from the fields. Each listener changes one field and redraws only the controls
 * tied to it. The five fields are the state all handlers share, and onPause writes them all back,
 * so the last choices are kept however the screen is left. While the alarm is off, the
 * custom-speed controls are dimmed and unclickable, but they keep their set-self state so turning
 * the alarm back on restores them.
 */
package com.pririria.app.speeddetectorCN;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.MyViews;

public class Setting extends Activity {
	// UI
	private ImageView mImageViewHighSpeed;
	private ImageView mImageViewDowntown;
	private ImageView mImageViewOne;
	private ImageView mImageViewTwo;
	private ImageButton mButtonOverSpeed;
	private ImageView mImageViewSetMyself;
	private ImageView mImageViewSetSpeedLess;
	private ImageView mImageViewSetSpeedAdd;
	private ImageView mImageViewCustomSpeed;
	private TextView mTextSpeedHelp;
	private TextView mTextTimesHelp;
	private TextView mTextSetSelfHelp;
	private TextView mTextViewCustomSpeed;
	private TextView mTextViewCustom;
	private LinearLayout mLinearLayoutSetSpeedSelf;
	private ImageView mImageViewBack;
	
	private boolean mOverSpeedSound = true; // 是否要超速警報
	private boolean mTimes = true;	// 語音提示次數
	private boolean mMode = true; // 高速或市區
	private boolean mSetSelf = false; // 是否自訂超速
	/**
	 * Changed in steps of 5 by the less and add buttons. Their checks keep it between 50 and 135
	 * when it starts from a multiple of 5.
	 */
	private int customSpeed = 100; // 自定義超速
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) { // 各種初始化
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_new);
		// Preferences must be read before initValue, which draws the controls from these fields;
		// the defaults in the field declarations are replaced here.
		restorePrefs();
		initViews();
		setClickListener();
		// initValue must run after setClickListener, because setOnClickListener makes a view
		// clickable again; the setClickable(false) calls for a disabled alarm only hold if they
		// come after the listeners are attached.
		initValue();
	}
	
	private void initViews(){
		MyViews.setBackground(this);
		mImageViewHighSpeed = (ImageView) findViewById(R.id.ImageView_HighSpeed);
		mImageViewDowntown =  (ImageView) findViewById(R.id.ImageView_Downtown);
		mImageViewOne =  (ImageView) findViewById(R.id.ImageView_One);
		mImageViewTwo = (ImageView) findViewById(R.id.ImageView_Two);
	    mButtonOverSpeed = (ImageButton) findViewById(R.id.ImageButton_SoundOverSpeed);
	    mImageViewSetMyself =  (ImageView) findViewById(R.id.ImageView_SetMyself);
	    mImageViewSetSpeedLess =  (ImageView) findViewById(R.id.ImageView_SetSpeedLess);
	    mImageViewSetSpeedAdd =  (ImageView) findViewById(R.id.ImageView_SetSpeedAdd);
	    mTextSpeedHelp = (TextView) findViewById(R.id.TextView_SpeedHelp);
	    mTextTimesHelp = (TextView) findViewById(R.id.TextView_TimesHelp);
	    mTextSetSelfHelp =  (TextView) findViewById(R.id.TextView_SetSelfHelp);
	    mLinearLayoutSetSpeedSelf = (LinearLayout)findViewById(R.id.LinearLayout_SetSpeedSelf);
	    mTextViewCustomSpeed = (TextView) findViewById(R.id.TextView_CustomSpeed);
	    mTextViewCustom = (TextView) findViewById(R.id.TextView_Custom);
	    mImageViewCustomSpeed =  (ImageView) findViewById(R.id.ImageView_CustomSpeed);
	    mImageViewBack = (ImageView) findViewById(R.id.ImageView_Back);
	 
	    // These three get their pressed images from a touch listener, while their click actions
	    // are attached in setClickListener.
	    setImageViewListener(mImageViewSetSpeedLess, R.drawable.btn_less, R.drawable.btn_less_click);
	    setImageViewListener(mImageViewSetSpeedAdd, R.drawable.btn_add, R.drawable.btn_add_click);
	    setImageViewListener(mImageViewBack, R.drawable.btn_back, R.drawable.btn_back_click);
	    
	    
	}
	
	/**
	 * Draws every control from the current fields and is called once, after restorePrefs. For
	 * example, with the alarm off and set-self on, the custom panel is visible but dimmed to alpha
	 * 100 with 0x88 white text, and it cannot be clicked.
	 */
	private void initValue(){
		mTextViewCustomSpeed.setText(String.valueOf(customSpeed));
		if(mOverSpeedSound){ // 超速有警報
			mButtonOverSpeed.setImageResource(R.drawable.btn_on);
			mImageViewSetMyself.setClickable(true);
			mImageViewSetSpeedLess.setClickable(true);
			mImageViewSetSpeedAdd.setClickable(true);
		    // 225 is the enabled alpha on the 0 to 255 scale and 100 the dimmed one; the
		    // mButtonOverSpeed click handler uses the same pair, so both paths have to change
		    // together.
		    mImageViewSetMyself.setAlpha(225);
		    mImageViewSetSpeedLess.setAlpha(225);
		    mImageViewSetSpeedAdd.setAlpha(225);
		    
		    mTextViewCustom.setTextColor(0xffffffff);
		    mTextViewCustomSpeed.setTextColor(0xffffffff);
		    mImageViewCustomSpeed.setAlpha(225);
			if(mSetSelf){ // 自訂超速
				mTextSetSelfHelp.setText(R.string.setting_custom_speed_alert);
				mImageViewSetMyself.setImageResource(R.drawable.btn_chose_f2);
				mLinearLayoutSetSpeedSelf.setVisibility(View.VISIBLE);
			}
			else{ // 固定超速
				mTextSetSelfHelp.setText(R.string.setting_over_speed_alert);
				mImageViewSetMyself.setImageResource(R.drawable.btn_chose2);
				mLinearLayoutSetSpeedSelf.setVisibility(View.GONE);
			}
		}
		else{ // 超速無警報
			mButtonOverSpeed.setImageResource(R.drawable.btn_off);
			mTextSetSelfHelp.setText(R.string.setting_no_over_speed_alert);
			mImageViewSetMyself.setClickable(false);
			mImageViewSetSpeedLess.setClickable(false);
			mImageViewSetSpeedAdd.setClickable(false);
			mImageViewSetMyself.setAlpha(100);
		    mImageViewSetSpeedLess.setAlpha(100);
		    mImageViewSetSpeedAdd.setAlpha(100);
		    
		    mTextViewCustom.setTextColor(0x88ffffff);
		    mTextViewCustomSpeed.setTextColor(0x88ffffff);
		    mImageViewCustomSpeed.setAlpha(100);
			// The set-self state is still drawn so the panel already looks as it will once the
			// alarm is turned on, only dimmed.
			if(mSetSelf){ // 自訂超速
				mImageViewSetMyself.setImageResource(R.drawable.btn_chose_f2);
				mLinearLayoutSetSpeedSelf.setVisibility(View.VISIBLE);
			}
			else{ // 固定超速
				mImageViewSetMyself.setImageResource(R.drawable.btn_chose2);
				mLinearLayoutSetSpeedSelf.setVisibility(View.GONE);
			}
		}
		// mMode true means downtown, which shows the low-speed help text; false means highway.
		if(mMode){ // 市區
			mImageViewDowntown.setImageResource(R.drawable.btn_chose_f);
			mImageViewHighSpeed.setImageResource(R.drawable.btn_chose);
			mTextSpeedHelp.setText(R.string.setting_help_low_speed);
		}
		else{ // 高速
			mImageViewHighSpeed.setImageResource(R.drawable.btn_chose_f);
			mImageViewDowntown.setImageResource(R.drawable.btn_chose);
			mTextSpeedHelp.setText(R.string.setting_help_high_speed);
		}
		if(mTimes){ // 提示兩次
			mImageViewTwo.setImageResource(R.drawable.btn_chose_f);
			mImageViewOne.setImageResource(R.drawable.btn_chose);
			mTextTimesHelp.setText(R.string.setting_help_two);
		}
		else{
			mImageViewOne.setImageResource(R.drawable.btn_chose_f);
			mImageViewTwo.setImageResource(R.drawable.btn_chose);
			mTextTimesHelp.setText(R.string.setting_help_one);
		}
	}
	
	/**
	 * Each handler updates the images and help text directly and flips one field; none of them
	 * saves, since savePrefs in onPause stores the fields.
	 */
	private void setClickListener(){
		mImageViewHighSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mImageViewHighSpeed.setImageResource(R.drawable.btn_chose_f);
				mImageViewDowntown.setImageResource(R.drawable.btn_chose);
				mTextSpeedHelp.setText(R.string.setting_help_high_speed);
				mMode = false; // 目前在高速
			}
		});
		mImageViewDowntown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mImageViewDowntown.setImageResource(R.drawable.btn_chose_f);
				mImageViewHighSpeed.setImageResource(R.drawable.btn_chose);
				mTextSpeedHelp.setText(R.string.setting_help_low_speed);
				mMode = true; // 目前在市區
			}
		});
		mImageViewOne.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				mImageViewOne.setImageResource(R.drawable.btn_chose_f);
				mImageViewTwo.setImageResource(R.drawable.btn_chose);
				mTextTimesHelp.setText(R.string.setting_help_one);
				mTimes = false; // 只有一次
			}
		});
		mImageViewTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mImageViewTwo.setImageResource(R.drawable.btn_chose_f);
				mImageViewOne.setImageResource(R.drawable.btn_chose);
				mTextTimesHelp.setText(R.string.setting_help_two);
				mTimes = true; // 2次
			}
		});
		mButtonOverSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Turning the alarm off leaves mSetSelf and the panel's visibility as they are, so
				// only the dimming and help text change; turning it on chooses the help text from
				// mSetSelf.
				if(mOverSpeedSound){ // 關閉超速警報
					mButtonOverSpeed.setImageResource(R.drawable.btn_off);
					mOverSpeedSound = false;
					mTextSetSelfHelp.setText(R.string.setting_no_over_speed_alert);
					mImageViewSetMyself.setClickable(false);
					mImageViewSetSpeedLess.setClickable(false);
					mImageViewSetSpeedAdd.setClickable(false);
				    mImageViewSetMyself.setAlpha(100);
				    mImageViewSetSpeedLess.setAlpha(100);
				    mImageViewSetSpeedAdd.setAlpha(100);
				    
				    mTextViewCustom.setTextColor(0x88ffffff);
				    mTextViewCustomSpeed.setTextColor(0x88ffffff);
				    mImageViewCustomSpeed.setAlpha(100);
				}
				else{ // 開啟超速警報
					mButtonOverSpeed.setImageResource(R.drawable.btn_on);
					mOverSpeedSound = true;
					mImageViewSetMyself.setClickable(true);
					mImageViewSetSpeedLess.setClickable(true);
					mImageViewSetSpeedAdd.setClickable(true);
				    mImageViewSetMyself.setAlpha(225);
				    mImageViewSetSpeedLess.setAlpha(225);
				    mImageViewSetSpeedAdd.setAlpha(225);
				    
				    mTextViewCustom.setTextColor(0xffffffff);
				    mTextViewCustomSpeed.setTextColor(0xffffffff);
				    mImageViewCustomSpeed.setAlpha(225);
					if(mSetSelf){ 
						mTextSetSelfHelp.setText(R.string.setting_custom_speed_alert);
					}
					else{
						mTextSetSelfHelp.setText(R.string.setting_over_speed_alert);
					}
				}
			}
		});
		// Only reachable while the alarm is on, because this view is made unclickable otherwise.
		mImageViewSetMyself.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(!mSetSelf){// 目前為固定超速
					mImageViewSetMyself.setImageResource(R.drawable.btn_chose_f2);
					mSetSelf = true; // 自訂超速的值
					mLinearLayoutSetSpeedSelf.setVisibility(View.VISIBLE);
					mTextSetSelfHelp.setText(R.string.setting_custom_speed_alert);
				}
				else{ // 目前為自訂
					mImageViewSetMyself.setImageResource(R.drawable.btn_chose2);
					mSetSelf = false; // 固定超速
					mLinearLayoutSetSpeedSelf.setVisibility(View.GONE);
					mTextSetSelfHelp.setText(R.string.setting_over_speed_alert);
				}
			}
		});
		
		 // 自訂模式
		mImageViewSetSpeedLess.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps down by 5 while the value is above 50, so 55 goes to 50, and 50 is the
				// lowest value reachable from a multiple of 5.
				if(customSpeed>50){
					customSpeed = customSpeed - 5;
					mTextViewCustomSpeed.setText(String.valueOf(customSpeed));
				}
			}
		});
		mImageViewSetSpeedAdd.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The value steps up by 5 while it is below 135. A value of 130 goes to 135, and
				// 135 is the highest reachable from a multiple of 5.
				if(customSpeed<135){
					customSpeed = customSpeed + 5;
					mTextViewCustomSpeed.setText(String.valueOf(customSpeed));
				}
			}
		});
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void restorePrefs() {	
		mMode = MyPreference.getMode(this);
		mTimes = MyPreference.getTimes(this);
		mOverSpeedSound = MyPreference.getOverSpeed(this);
		mSetSelf = MyPreference.getSetSelf(this);
		customSpeed = MyPreference.getCustomSpeed(this);
	}	
	
	/**
	 * Shows the keydown image while the finger is down and the normal image on release, for any
	 * ImageView passed in.
	 */
	private void setImageViewListener(final ImageView imageView, final int normal, final int keydown) {	
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:	
						imageView.setImageResource(keydown);
						imageView.setBackgroundColor(Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_UP:
						imageView.setImageResource(normal);
						imageView.setBackgroundColor(Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_MOVE:
						break;	
				}
				// Returning false leaves the event unconsumed, so the view's click listener still
				// receives the tap.
				return false;
			}
		});
	}
	
    
	@Override
	protected void onPause() {
		// Saving before super.onPause means every exit, including the back image's finish() and
		// leaving the app, stores the current fields.
		savePrefs();
		super.onPause();
	} 
	
	
	private void savePrefs(){
		MyPreference.saveSettings(this, mMode, mTimes, mOverSpeedSound, mSetSelf, customSpeed);
	}
}
