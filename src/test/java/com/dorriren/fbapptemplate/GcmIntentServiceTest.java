/*
 * Tests the push path end to end. A GCM broadcast goes through the app's receiver to
 * GcmIntentService, the service is run to completion, and the notification it posts is checked for
 * its title, text, picture and what a tap opens.
 */
package com.dorriren.fbapptemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorriren.fbapptemplate.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends GCM's broadcast and runs the service that the app's receiver starts, to the end. */
    private Notification push(Bundle extras) throws Exception {
        // GCM addresses its broadcast with the app's package as category. sendBroadcast only
        // queues it; it is delivered when runStartedService idles the looper.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendBroadcast(receive.putExtras(extras));
        TestSupport.runStartedService(GcmIntentService.class);
        // Null when the service posted nothing under NOTIFICATION_ID.
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void landingLinkMessageShowsPictureAndOpensTheLink() throws Exception {
        try (GraphServer server = new GraphServer()) {
            // The photo link points at the local server, so the service's download works without a
            // network; the served image is 256 pixels wide.
            server.answer("/dog.png", 200, TestSupport.image("dog_camera.png"));
            Bundle extras = new Bundle();
            extras.putString("title", "Dog of the day");
            extras.putString("message", "Look at him");
            extras.putString("landinglink", "https://www.example.com/dog");
            extras.putString("photolink", server.url("/dog.png"));
            Notification n = push(extras);

            assertEquals("Dog of the day", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Look at him", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(256, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            // getSavedIntent reveals the intent wrapped in the notification's PendingIntent.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, tap.getAction());
            assertEquals("https://www.example.com/dog", tap.getDataString());
        }
    }

    @Test
    public void plainMessageAndSendErrorOpenTheMainScreen() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("message", "Hello");
        Notification n = push(extras);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Reuses the same extras with message_type send_error added, so only the type differs
        // between the two pushes.
        extras.putString("message_type", "send_error");
        n = push(extras);
        assertEquals(true, n.extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));
    }

    @Test
    public void messageWithoutTextShowsNothing() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("title", "No text");
        // A title alone is not enough: a push without a message posts no notification.
        assertNull(push(extras));
    }
}
