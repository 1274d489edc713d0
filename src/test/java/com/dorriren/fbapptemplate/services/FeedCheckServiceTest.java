/*
 * Tests FeedCheckService under Robolectric: fireAlarm schedules FeedReceiver's alarm, fires its
 * pending intent, runs the service that was started and waits for the serial AsyncTask executor to
 * drain before any assertion. A local GraphServer serves the page feed and a photo, and its
 * request list shows whether the service reached the network. The tests check the notification's
 * title, text, picture and tap target, the stored last photo id, and that a repeated photo, a
 * disabled setting, an unrelated action, an error or an empty feed show nothing.
 */
package com.dorriren.fbapptemplate.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.FeedReceiver;
import com.dorriren.fbapptemplate.GraphServer;
import com.dorriren.fbapptemplate.TestSupport;
import com.dorriren.fbapptemplate.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedCheckServiceTest {
    /**
     * Items are newest first and only page_2 is a photo; setUp puts the server's URL of dog.png
     * into its picture field, so the service fetches that image from the same GraphServer.
     */
    private static final String FEED = "{\"data\":["
            + "{\"id\":\"page_2\",\"type\":\"photo\",\"from\":{\"name\":\"Example Page\"},"
            + "\"message\":\"Newest dog\",\"picture\":\"PICTURE\"},"
            + "{\"id\":\"page_1\",\"type\":\"status\",\"from\":{\"name\":\"Example Page\"},\"message\":\"Older\"}]}";

    private FBAppTemplateApplication app;
    private NotificationManager notifications;
    private GraphServer graph;

    @Before
    public void setUp() throws Exception {
        app = (FBAppTemplateApplication) RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        graph = new GraphServer();
        graph.answer("/dog.png", 200, TestSupport.image("dog_camera.png"));
        // failedOrEmptyFeedShowsNothing answers this same path again with other bodies.
        graph.answer("/" + app.getFBPageID() + "/feed", FEED.replace("PICTURE", graph.url("/dog.png")));
    }

    @After
    public void tearDown() {
        graph.close();
    }

    /** Fires the scheduled alarm and runs the service that its receiver starts, to the end. */
    private void fireAlarm(String action) throws Exception {
        FeedReceiver.scheduleAlarms(app, action);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.runStartedService(FeedCheckService.class);
        // Queues a countdown behind everything already on the serial AsyncTask executor, so once
        // the latch opens the work queued before it has run; the test fails if that takes over ten
        // seconds.
        CountDownLatch notified = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(notified::countDown);
        assertTrue(notified.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void newFeedItemIsAnnouncedOnce() throws Exception {
        fireAlarm(app.getFB_CHECK_ACTION());
        Notification n = shadowOf(notifications).getNotification(FeedCheckService.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("New photo from Example Page", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Newest dog", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(256, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // This stored id is why the second alarm below shows nothing.
        assertEquals("page_2", app.getLastPhotoId());

        // With the posted notifications cleared first, a count of zero can only come from the
        // second check.
        notifications.cancelAll();
        fireAlarm(app.getFB_CHECK_ACTION());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void nothingIsShownWhenTheSettingIsOffOrTheActionDiffers() throws Exception {
        fireAlarm("some.other.ACTION");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_show_new_photo_notifications", false).commit();
        fireAlarm(app.getFB_CHECK_ACTION());
        assertEquals(0, shadowOf(notifications).size());
        // No request at all shows that neither run reached the feed, not merely that it posted
        // nothing.
        assertEquals(0, graph.requests.size());
    }

    @Test
    public void failedOrEmptyFeedShowsNothing() throws Exception {
        String feed = "/" + app.getFBPageID() + "/feed";
        graph.answer(feed, 500, "{\"error\":{\"message\":\"down\",\"type\":\"GraphMethodException\"}}".getBytes());
        fireAlarm(app.getFB_CHECK_ACTION());
        graph.answer(feed, "{\"data\":[]}");
        fireAlarm(app.getFB_CHECK_ACTION());
        // Both runs did ask the server, so nothing is shown because of the 500 answer and the
        // empty data list.
        assertEquals(2, graph.requests.size());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("", app.getLastPhotoId());
    }
}
