package com.syvalin.DIGIiMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric is the app's host, and this plays the host's part. It launches the
 * manifest's launcher activity, lets the splash's delay run out, hands the splash's result back to
 * the launcher as Android would, starts the activity the launcher asked for, and prints which
 * activity shows and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the test through JUnit. Each failure's trace goes to stderr, and the exit code is 0
     * only when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher, this intent is null and show throws.
        Activity launcher = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // The launcher asks for the splash for a result. Its intent is kept, because the result is
        // handed back under it.
        ShadowActivity.IntentForResult splashRequest = shadowOf(launcher).getNextStartedActivityForResult();
        Activity splash = show(splashRequest.intent);
        // 5 s of fake time outruns the splash's 2000 ms delay, so the splash has finished by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric does not pass results between activities by itself. Without this the
        // launcher never starts its next activity.
        shadowOf(launcher).receiveResult(splashRequest.intent,
                shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());

        Activity shown = show(shadowOf(launcher).getNextStartedActivity());
        System.out.println("Showing " + shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"");
        ListView list = (ListView) shown.findViewById(android.R.id.list);
        System.out.println(list.getCount() + " row(s)");
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes each row inflate afresh, so rows off screen are printed
            // too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.device_list_title)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.device_list_detail)).getText());
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here, since the class is loaded from the component name.
        // setup() runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
