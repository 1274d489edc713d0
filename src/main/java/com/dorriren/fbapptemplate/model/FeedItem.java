/*
 * Holds the fields the app reads from one Graph feed entry, filled once by the constructor from
 * the entry's JSON.
 */
package com.dorriren.fbapptemplate.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of a Facebook feed. */
public class FeedItem {
	public String _id;
	public String _type;
	public String _profileName;
	public String _message;
	private String _picture;

	/** Fills the item from a Graph feed entry; an entry without an id or author is refused. */
	public FeedItem(JSONObject entry) throws JSONException {
		_id = entry.getString("id");
		_type = entry.optString("type");
		_profileName = entry.getJSONObject("from").getString("name");
		_message = entry.optString("message");
		// The explicit null default makes getPictureFromNotification return null, not an empty
		// string, for entries without a picture.
		_picture = entry.optString("picture", null);
	}

	/** The picture URL of the entry, or null when it has none. */
	public String getPictureFromNotification() {
		return _picture;
	}
}
