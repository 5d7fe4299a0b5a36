/*
 * Shows a static about screen with no title bar, using MyViews' shared background.
 */
package com.pririria.app.speeddetectorCN;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.pririria.app.speeddetector.api.MyViews;

public class About extends Activity {
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        MyViews.setBackground(this);
    }
}
