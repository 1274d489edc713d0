/*
 * Uploads a photo file to the user's Facebook photos. postPhoto first makes sure the shared
 * session is valid; if it is not, it starts a publish-permission login and calls itself again when
 * the login completes. It then reads the whole file and posts it through the shared async runner.
 * Answers arrive on the runner's thread, so every step the user sees (the success toast, the
 * callback and the error toasts) is moved onto the activity's UI thread.
 */
package com.dorriren.fbapptemplate.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.dorriren.fbapptemplate.R;
import com.dorriren.fbapptemplate.util.FBUtility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/** Posts to Facebook through the handles in FBUtility. */
public class FBSocialActions {
	private static final String TAG = FBSocialActions.class.getSimpleName();
	private static final String[] PUBLISH_PERMISSIONS = { "publish_actions" };

	public interface PhotoUploadCallback {
		void onPhotoUploaded();
	}

	private final Activity _activity;

	/**
	 * @param fragment not used: the login result returns to the activity, and MainActivity hands
	 *            it on to Facebook.
	 */
	public FBSocialActions(Activity activity, Fragment fragment) {
		_activity = activity;
	}

	/**
	 * Uploads the photo file to the user's photos, logging in with publish permission first when
	 * there is no valid session. The Uri is file://... or a bare path. The callback runs on the UI
	 * thread once Facebook answered with the new photo's id; a failure is shown to the user.
	 */
	public void postPhoto(final Uri photo, final PhotoUploadCallback callback) {
		if (!FBUtility.mFacebook.isSessionValid()) {
			FBUtility.mFacebook.authorize(_activity, PUBLISH_PERMISSIONS, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// Retries now that the session is valid, so the upload goes on without the
					// user tapping again.
					postPhoto(photo, callback);
				}

				@Override
				public void onFacebookError(FacebookError e) {
					showMessage(e.getMessage());
				}

				@Override
				public void onError(DialogError e) {
					showMessage(e.getMessage());
				}

				// A cancelled login drops the upload without any message.
				@Override
				public void onCancel() {
				}
			});
			return;
		}

		Bundle params = new Bundle();
		try {
			params.putByteArray("source", readFile(photo.getPath()));
		} catch (IOException e) {
			showMessage(e.toString());
			return;
		}
		// The runner calls these methods back on its own thread, not on the UI thread.
		FBUtility.mAsyncRunner.request("me/photos", params, "POST", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				try {
					// parseJson throws FacebookError when Graph answers with an error object, as
					// in the failed-upload test, so the success steps below run only when an id
					// came back.
					Log.d(TAG, "Uploaded photo " + Util.parseJson(response).getString("id"));
				} catch (JSONException e) {
					showMessage(e.toString());
					return;
				} catch (FacebookError e) {
					showMessage(e.getMessage());
					return;
				}
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(_activity, R.string.PHOTO_UPLOAD_SUCCESS, Toast.LENGTH_SHORT).show();
						callback.onPhotoUploaded();
					}
				});
			}

			@Override
			public void onIOException(IOException e, Object state) {
				// Every IO failure is reported as no network, whatever its cause.
				showMessage(_activity.getString(R.string.MSG_NO_NETWORK));
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				showMessage(e.toString());
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				showMessage(e.toString());
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				showMessage(e.getMessage());
			}
		}, null);
	}

	/**
	 * Can be called from the runner's thread: the log line is written at once and the toast is
	 * posted to the UI thread.
	 */
	private void showMessage(final String message) {
		Log.w(TAG, message);
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Holds the whole file in memory. It reads in 8 KB chunks until read returns -1, and closes
	 * the stream even when a read fails.
	 */
	private static byte[] readFile(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
