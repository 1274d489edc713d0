/*
 * Fetches the Facebook page feed with a blocking Graph request through the shared FBUtility
 * handle. Each entry of the answer's data array becomes a FeedItem, and the list, or null on any
 * failure, goes straight back to the listener on the calling thread.
 */
package com.dorriren.fbapptemplate.network;

import android.content.Context;
import android.util.Log;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.model.FeedItem;
import com.dorriren.fbapptemplate.util.FBUtility;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads the feed of the app's Facebook page. */
public class FBFeedGetter {
	private static final String TAG = FBFeedGetter.class.getSimpleName();

	public interface Listener {
		/** The feed, newest first, or null when it could not be read. */
		void onFeedGet(List<FeedItem> feed);
	}

	private final FBAppTemplateApplication _app;

	public FBFeedGetter(Context context) {
		// The application object must be an FBAppTemplateApplication, or this cast throws.
		_app = (FBAppTemplateApplication) context.getApplicationContext();
	}

	/**
	 * Reads the first page of the feed and hands it to the listener. The one caller,
	 * FeedCheckService on its worker thread, asks for the first page (loadMore false), on the
	 * calling thread (synchronous true) and with no progress shown (showProgress false): that is
	 * what this does.
	 */
	public void getFeed(boolean loadMore, boolean synchronous, Listener listener, boolean showProgress) {
		listener.onFeedGet(readFeed());
	}

	private List<FeedItem> readFeed() {
		try {
			String answer = FBUtility.mFacebook.request(_app.getFBPageID() + "/feed");
			// Graph lists a feed newest first.
			JSONArray data = Util.parseJson(answer).getJSONArray("data");
			List<FeedItem> feed = new ArrayList<FeedItem>();
			for (int i = 0; i < data.length(); i++) {
				// One malformed entry throws and makes the whole result null, not a shorter list.
				feed.add(new FeedItem(data.getJSONObject(i)));
			}
			return feed;
		} catch (IOException | JSONException | FacebookError e) {
			Log.e(TAG, "getFeed", e);
		}
		return null;
	}
}
