/*
 * Keeps a repeating half-hour alarm whose broadcast comes back to this receiver. Each tick is
 * turned into a start of FeedCheckService carrying the same action, so the action chosen when
 * scheduling decides what the service is asked to do.
 */
package com.dorriren.fbapptemplate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorriren.fbapptemplate.services.FeedCheckService;

/**
 * Receives the repeating feed-check alarm and hands its action on to FeedCheckService.
 */
public class FeedReceiver extends BroadcastReceiver {
	private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

	/** Sets the repeating alarm; its intent carries the given action. */
	public static void scheduleAlarms(Context context, String action) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, FeedReceiver.class);
		intent.setAction(action);
		// Request code 0 and an intent that differs only by action mean that calling again with
		// the same action yields the same PendingIntent, so setRepeating replaces the earlier
		// alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + CHECK_INTERVAL, CHECK_INTERVAL, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent check = new Intent(context, FeedCheckService.class);
		check.setAction(intent.getAction());
		context.startService(check);
	}
}
