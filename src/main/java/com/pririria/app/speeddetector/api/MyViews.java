/*
 * UI helpers for the app's activities: a touch listener that swaps a view's background while
 * pressed, a day or night background chosen by the current hour, and alert dialogs. The OK dialogs
 * stay until the user presses OK, while alertMessage closes itself after a delay measured on a
 * background thread.
 */
package com.pririria.app.speeddetector.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;

public class MyViews {
	static final Handler mHandler = new Handler();
	
	/**
	 * normal and keydown are background resource ids; returning false leaves the event to the
	 * view's own handling, such as click listeners.
	 */
	public static void setViewTouchListener(View view, final int normal, final int keydown) {
	    view.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	               v.setBackgroundResource(keydown);
	                break;
	            case MotionEvent.ACTION_UP:
	            	v.setBackgroundResource(normal);
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            	v.setBackgroundResource(normal);
	                break;
	            default:
	                break;
	            }
	            return false;
	        }
	    });
	}
	
	/**
	 * Hours 7 to 17 use the day images; 18 to 6 use night, including hours 6 and 18.
	 */
	public static void setBackground(Activity activity) {
		View views = activity.findViewById(R.id.Views);
		ImageView imageBg = (ImageView) activity.findViewById(R.id.ImageView_Bg);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour < 18 && hour > 6 ) {
			imageBg.setImageResource(R.drawable.bg);
			views.setBackgroundResource(R.drawable.bg_full);
		} else {
			imageBg.setImageResource(R.drawable.bg_night);
			views.setBackgroundResource(R.drawable.bg_full_night);
		}
	}
	
	/**
	 * Not cancelable, so only the OK button, which runs listener, closes it.
	 */
	public static void alertOKMessage(Activity activity, String message, DialogInterface.OnClickListener listener) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton( activity.getString(R.string.ok), listener);
        final AlertDialog alert = builder.create();
        alert.show();
	}
	
	public static void alertOKMessage(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message)
               .setCancelable(false)
               .setPositiveButton( activity.getString(R.string.ok), listener);
        final AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Uses a 2000 ms display time.
	 */
	public static void alertMessage(Activity activity, String message) {
		alertMessage(activity, message, 2000);
	}
	
    /**
     * A new thread sleeps showTimes ms and then dismisses the dialog; since it is cancelable the
     * user can close it sooner.
     */
    public static void alertMessage(Activity activity, String message, final long showTimes) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
               .setCancelable(true);
        final AlertDialog alert = builder.create();
        alert.show();
        
        Thread t = new Thread(new Runnable() {  
        	public void run() {
        		try {  
        			Thread.sleep(showTimes);
        		} catch (InterruptedException e) {  
        			e.printStackTrace();
        		}
        		alert.dismiss();
        	}  
        }); 
        t.start();
    }
}
