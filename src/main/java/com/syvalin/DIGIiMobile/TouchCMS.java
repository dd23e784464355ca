/*
 * Starting activity that creates the app database, shows the splash screen and waits for its
 * result, and then opens the device list and finishes itself.
 */
package com.syvalin.DIGIiMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class TouchCMS extends Activity {

	/**
	 * Request code that matches the splash result in onActivityResult.
	 */
	static final int SplashCode = 100;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		DatabaseHelper db = new DatabaseHelper(this);
		try {
			db.createDatabase();
		} catch (IOException e) {
			// finish() does not return by itself; returning here starts no splash after a database
			// failure.
			finish();
			return;
		}

        Intent intent = new Intent(this, SplashActivity.class);
        startActivityForResult(intent, SplashCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result code and data are not checked, so any way the splash screen ends leads on to
    	// the device list.
    	if (requestCode == SplashCode) {
            Intent intent = new Intent(this, DeviceListActivity.class);
        	startActivity(intent);
        	finish();
    	}
    }
}
