/*
 * Shows a simple informational dialog over an activity.
 */
package com.dorriren.fbapptemplate.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

	/** Shows the message in a dialog with an OK button that closes it. */
	public static void showInfoMessage(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
