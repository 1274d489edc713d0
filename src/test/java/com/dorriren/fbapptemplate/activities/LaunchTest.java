package com.dorriren.fbapptemplate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenSubmitScreen() throws Exception {
        SplashActivity._loaded = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends android.app.Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        TextView generatedBy = splash.get().findViewById(R.id.txtGeneratedBy);
        System.out.println("Splash: " + generatedBy.getText());

        Intent main = null;
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull(main);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        System.out.println("Main: " + mainActivity.findViewById(R.id.ib_gallery).getContentDescription() + ", "
                + mainActivity.findViewById(R.id.ib_upload).getContentDescription() + ", "
                + mainActivity.findViewById(R.id.ib_camera).getContentDescription());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(((FBAppTemplateApplication) app).getFB_CHECK_ACTION(), alarm.getAction());
    }
}
