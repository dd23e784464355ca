package com.syvalin.DIGIiMobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash image for a moment, then finishes so TouchCMS goes on to the device list.
 */
public class SplashActivity extends Activity {

    private static final long SplashDelay = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        // After SplashDelay (2000 ms) on the main looper, finish() runs with no result set, so the
        // caller gets RESULT_CANCELED.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, SplashDelay);
    }
}
