/*
 * Keeps the Facebook and async-runner handles in static fields, so the feed reader, the uploader
 * and MainActivity all use the same session.
 */
package com.dorriren.fbapptemplate.util;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/** The Facebook handles that the application creates and the Facebook code shares. */
public class FBUtility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
}
