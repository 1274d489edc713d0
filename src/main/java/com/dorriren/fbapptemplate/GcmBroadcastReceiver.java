/*
 * Forwards GCM's push broadcast to GcmIntentService, so the service sees the same action and
 * extras the push arrived with.
 */
package com.dorriren.fbapptemplate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's RECEIVE broadcast and hands the intent, extras intact, to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context, GcmIntentService.class));
		context.startService(intent);
	}
}
