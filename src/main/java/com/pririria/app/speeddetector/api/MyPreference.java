/*
 * Static helpers over one private SharedPreferences file named by NAME. Each getter opens the file
 * and reads one key with a fixed default, so callers get a value even before anything is saved.
 * The save methods write through edit and commit, so values are stored before they return, and the
 * key constants tie reads and writes to the same entries.
 */
package com.pririria.app.speeddetector.api;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

    public static final String NAME = "SpeedDetectorSetting";
    public static final String UID = "Uid";
    
    public static final String MODE = "Mode";
    public static final String TIMES = "Times";
    public static final String OVERSPEED = "OverSpeed";
    public static final String SETSELF = "SetSelf";
    public static final String CUSTOMSPEED = "CustomSpeed";
    public static final String ISAGREE = "Agree";
    
    /**
     * Defaults to false until saveIsAgree stores a value.
     */
    public static boolean getIsAgree(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getBoolean(ISAGREE, false);        
    }
    
    /**
     * MODE, TIMES and OVERSPEED all default to true when never saved.
     */
    public static boolean getMode(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getBoolean(MODE, true);        
    }
    
    public static boolean getTimes(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getBoolean(TIMES, true);        
    }
    
    public static boolean getOverSpeed(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getBoolean(OVERSPEED, true);        
    }
    
    /**
     * Defaults to false, so the custom speed limit stays off until saved.
     */
    public static boolean getSetSelf(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getBoolean(SETSELF, false);        
    }
    
    /**
     * Default of 100 matches Detector's initial customSpeed.
     */
    public static int getCustomSpeed(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		return prefs.getInt(CUSTOMSPEED, 100);        
    }

    /**
     * Each value gets its own edit and commit, written one after another; a failed commit is
     * ignored and earlier values stay stored.
     */
    public static void saveSettings(Context context, boolean mode, boolean times, boolean overspeed, boolean setself, int customspeed) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
            Context.MODE_PRIVATE);
        settings.edit().putBoolean(MODE, mode).commit();
        settings.edit().putBoolean(TIMES, times).commit();
        settings.edit().putBoolean(OVERSPEED, overspeed).commit();
        settings.edit().putBoolean(SETSELF, setself).commit();
        settings.edit().putInt(CUSTOMSPEED, customspeed).commit();
    }

    public static String getUid(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(MyPreference.NAME,
    			Context.MODE_PRIVATE);
		// Null when no UID has been saved.
		return prefs.getString(UID, null);        
    }

    public static void saveUid(Context context, String uid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
            Context.MODE_PRIVATE);
        settings.edit().putString(UID, uid).commit();
    }
    
    public static void saveIsAgree(Context context, boolean isAgree) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
            Context.MODE_PRIVATE);
        settings.edit().putBoolean(ISAGREE, isAgree).commit();
    }
}
