/*
 * Follows the app's start in order. Building TouchCMS creates TouchCMS.sqlite and asks for the
 * splash. A canceled splash result makes TouchCMS start DeviceListActivity and finish itself. On
 * the new database that list has no rows.
 */
package com.syvalin.DIGIiMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchCMSTest {

    @Test
    public void startPreparesTheDatabaseAndOpensTheEmptyDeviceList() {
        TouchCMS touch = Robolectric.buildActivity(TouchCMS.class).setup().get();
        assertTrue(touch.getDatabasePath("TouchCMS.sqlite").exists());

        Intent splash = shadowOf(touch).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Three seconds outlasts SplashActivity's 2000 ms delay, so its posted finish has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splashActivity.isFinishing());

        shadowOf(touch).receiveResult(splash, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(touch).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(touch.isFinishing());

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        assertEquals(0, list.getListView().getCount());
    }
}
