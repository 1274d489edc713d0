/*
 * Drives the real launch path (splash, submit screen, a gallery pick and an upload click) and
 * checks which analytics hits the app sends, read from Robolectric's captured log under the
 * GoogleAnalytics tag. It then turns the analytics preference off and on to show that hits stop
 * and resume with it.
 */
package com.dorriren.fbapptemplate;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.dorriren.fbapptemplate.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Only the message text matters; each message is the logger's line for one sent hit.
     */
    private static List<String> hits() {
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void screenViewsAndClicksReachTheTrackersOnlyWithTheUsersConsent() throws Exception {
        MainActivity main = TestSupport.handOver(TestSupport.startLauncher());
        TestSupport.pickFromGallery(main);
        main.findViewById(R.id.ib_upload).performClick();
        assertEquals(List.of(
                "Sending hit {&cd=Splash screen, &t=appview, &tid=UA-00000000-1}",
                "Sending hit {&cd=Submit Screen, &t=appview, &tid=UA-00000000-1}",
                "Sending hit {&cd=Submit Screen, &ea=button_press, &ec=ui_action, &el=button_gallery, &t=event, &tid=UA-00000000-1}",
                "Sending hit {&cd=Submit Screen, &ea=button_press, &ec=ui_action, &el=button_upload, &t=event, &tid=UA-00000000-1}",
                "Sending hit {&ea=button_press, &ec=ui_action, &el=click picture upload, &t=event, &tid=UA-00000000-2}"),
                hits());

        // commit writes synchronously, so the next click already sees the new choice.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_key_enable_analytics", false).commit();
        main.findViewById(R.id.ib_gallery).performClick();
        // Still five: the gallery click made while analytics is off sends nothing.
        assertEquals(5, hits().size());
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_key_enable_analytics", true).commit();
        main.findViewById(R.id.ib_gallery).performClick();
        assertEquals(6, hits().size());
    }
}
