/*
 * Fetches an image over HTTP and decodes it into a Bitmap, turning every read failure into a null
 * result.
 */
package com.dorriren.fbapptemplate.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {
	private static final String TAG = Network.class.getSimpleName();

	/**
	 * Downloads and decodes the image at the URL (http or https). Blocks, so it is called off the
	 * main thread. Returns null when there is no URL or the image can't be read.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		// A null or empty URL returns null without touching the network.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				// decodeStream returns null for data it can't decode, and that null becomes the
				// result; an HTTP error status makes getInputStream throw and ends in the catch.
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, "getBitmapFromUrl " + url, e);
			return null;
		}
	}
}
