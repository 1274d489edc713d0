/*
 * Runs the app from its launcher and prints what the splash and submit screens show. It then
 * checks that startup scheduled the feed-check alarm with the application's check action.
 */
package com.dorriren.fbapptemplate.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.R;
import com.dorriren.fbapptemplate.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenSubmitScreenAndSetsFeedAlarm() throws Exception {
        // _loaded is static and outlives earlier tests in the same process, so it is cleared
        // before launching.
        SplashActivity._loaded = false;
        Activity splash = TestSupport.startLauncher();
        System.out.println("Splash screen: " + ((TextView) splash.findViewById(R.id.txtGeneratedBy)).getText());

        MainActivity main = TestSupport.handOver(splash);
        System.out.println("Main screen buttons: " + main.findViewById(R.id.ib_gallery).getContentDescription()
                + ", " + main.findViewById(R.id.ib_upload).getContentDescription()
                + ", " + main.findViewById(R.id.ib_camera).getContentDescription());

        FBAppTemplateApplication app = (FBAppTemplateApplication) RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the PendingIntent of the next scheduled alarm to get the intent that the alarm
        // will broadcast.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(app.getFB_CHECK_ACTION(), alarm.getAction());
    }
}
