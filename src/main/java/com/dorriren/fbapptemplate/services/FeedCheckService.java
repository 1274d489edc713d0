/*
 * Checks on request whether the newest feed item differs from the last one seen, and if so posts a
 * notification for it. onHandleIntent filters by the user's notification preference and by the
 * application's check action. It then calls checkForNewFeedItem, which fetches the feed through
 * FBFeedGetter. The listener compares the first item's id with the id stored in the application,
 * shows the notification and stores the new id. The static _isChecking flag is set under a lock
 * and cleared in the listener, so a second check cannot start while one is pending. The
 * notification is built on an AsyncTask, which also downloads its picture.
 */
package com.dorriren.fbapptemplate.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.R;
import com.dorriren.fbapptemplate.activities.MainActivity;
import com.dorriren.fbapptemplate.model.FeedItem;
import com.dorriren.fbapptemplate.network.FBFeedGetter;
import com.dorriren.fbapptemplate.network.Network;

import java.util.List;

public class FeedCheckService extends IntentService {
	protected static final String TAG = FeedCheckService.class.getSimpleName();
	private static final String pref_key_show_new_photo_notifications = "pref_key_show_new_photo_notifications";
	private FBAppTemplateApplication _app;
	/**
	 * Static, so it is shared by every instance of the service. It stays true from the start of a
	 * check until the feed listener runs.
	 */
	private static boolean _isChecking = false;
	/**
	 * A fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 31337;

	public FeedCheckService() {
		super("FeedCheckService");
		resolveApplicationObj();
	}

	private void resolveApplicationObj() {
		if (_app == null)
			_app = (FBAppTemplateApplication) getApplication();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A quick exit without the lock; checkForNewFeedItem repeats this test under the lock.
		if (_isChecking)
			return;
		// The switch defaults to true when the user never set it, so checks run unless turned off.
		boolean showNotifications = PreferenceManager.getDefaultSharedPreferences(this)
		.getBoolean(pref_key_show_new_photo_notifications, true);
		if (!showNotifications)
			return;
		// Makes sure _app is set before its check action is read below.
		resolveApplicationObj();
		String action = intent.getAction();
		if (action != null && action.equals(_app.getFB_CHECK_ACTION())) {
			Log.d(getClass().getSimpleName(), "onHandleIntent");
			checkForNewFeedItem();
		}
	}

	private void checkForNewFeedItem() {
		// Locks on the static TAG string, so all instances share one lock guarding the static
		// flag.
		synchronized (TAG) {
			if (_isChecking)
				return;
			_isChecking = true;
			final FBFeedGetter fb = new FBFeedGetter(FeedCheckService.this);
			// The listener may run after this method returns, so the flag is cleared inside it
			// rather than here.
			fb.getFeed(false, true, new FBFeedGetter.Listener() {

				@Override
				public void onFeedGet(List<FeedItem> feed) {
					try {
						if (feed != null && feed.size() > 0) {
							String lastPhotoId = _app.getLastPhotoId();
							String _id = feed.get(0)._id;
							// The first item is compared with the stored id. On the first run the
							// stored id is empty, which never equals _id, so a notification is
							// shown.
							if (!_id.equals(lastPhotoId)) {
								showNotificationForNewFeed(feed.get(0));
								// The id is stored once the notification task has been started, so
								// the next check will not notify about the same item again.
								_app.setLastPhotoId(feed.get(0)._id);
							}
						}
						_isChecking = false;
					} catch (Exception e) {
						// The flag is also cleared on failure; otherwise no later check could ever
						// start.
						_isChecking = false;
						Log.e(FeedCheckService.TAG, "checkForNewFeedItem-onFeedGet", e);
					}
				}
			}, false);
		}
	}

	protected void showNotificationForNewFeed(final FeedItem feedItem) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				NotificationManager mNotificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// bring the main activity to the top of the stack, clearing any activities above it
				Intent intent = new Intent(FeedCheckService.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(FeedCheckService.this, 0,
						intent, 0);
				// Example: _type "photo" and _profileName "Page" give the title "New photo from
				// Page".
				String title = "New " + feedItem._type + " from " + feedItem._profileName;
				Bitmap b = getBitmapForFeed(feedItem);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						FeedCheckService.this)
				.setSmallIcon(R.drawable.ic_launcher_appicon)
				.setContentTitle(title)
				.setContentText(feedItem._message)
				.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b))
				.setContentIntent(contentIntent);
				Notification n = mBuilder.build();
				// Auto-cancel removes the notification once it is tapped.
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_ID, n);
				return null;
			}

		};
		task.execute((Void) null);
	}

	/**
	 * Downloads the picture the item names for notifications and returns it directly. It is called
	 * from doInBackground, away from the main thread.
	 */
	private Bitmap getBitmapForFeed(FeedItem feedItem) {
		String photoUrl = feedItem.getPictureFromNotification();
		Bitmap b = Network.getBitmapFromUrl(photoUrl);
		return b;
	}

}
