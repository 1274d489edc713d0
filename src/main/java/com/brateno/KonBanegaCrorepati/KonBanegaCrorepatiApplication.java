/*
 * Supplies the app-specific values that the FBAppTemplateApplication base class declares as
 * overridable getters. Most of them read string resources. The two preference stores, the API base
 * address, the check action and the application id are fixed in code instead. Each getter must
 * return this app's own value.
 */
package com.brateno.KonBanegaCrorepati;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorriren.fbapptemplate.FBAppTemplateApplication;

public class KonBanegaCrorepatiApplication extends FBAppTemplateApplication {
	/**
	 * Returned by getFB_CHECK_ACTION. FeedCheckService runs a feed check only for intents whose
	 * action equals this string.
	 */
	private static String FB_CHECK_ACTION = "com.brateno.KonBanegaCrorepati.FB_CHECK_ACTION";

	@SuppressLint("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected SharedPreferences getSharedPreferences() {
		// The file name is the simple class name, so renaming the class points to a new, empty
		// file.
		return getSharedPreferences(KonBanegaCrorepatiApplication.class.getSimpleName(), MODE_PRIVATE);
	}

	@Override
	public String getAndroidApiUrl() {
		return "http://androidapi.backend.example/api/";
	}

	/**
	 * Exposes the framework's default preference file next to the named file above.
	 * FeedCheckService reads this same default file directly for its notification switch.
	 */
	@Override
	protected SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public String getFBAppId() {
		return getString(R.string.fb_app_id);
	}

	@Override
	public String getSENDER_ID() {
		// The push sender id comes from the project-number resource.
		return	getString(R.string.g_apis_project_number);
	}

	@Override
	public String getProfileNameString() {
		return	getString(R.string.fb_app_id);
	}

	@Override
	public String getPageLinkString() {
		return	getString(R.string.PAGE_LINK);
	}

	@Override
	public String getProfilePhotoUrlString() {
		return getString(R.string.profile_photo);
	}

	@Override
	public String getFBPageID() {
		return getString(R.string.FB_PAGE_ID);
	}

	@Override
	public String getFB_CHECK_ACTION() {
		return FB_CHECK_ACTION;
	}

	@Override
	public String getAplicationMarketLink() {
		return getString(R.string.app_play_store_url);
	}

	@Override
	public String getWebPageForMail() {
		return getString(R.string.web_page_for_mail);
	}

	@Override
	public String getApplicationName() {
		return getString(R.string.app_name);
	}

	@Override
	public String getApplicationNameForMail() {
		return getString(R.string.app_name_for_mail);
	}

	@Override
	public String getApplicationGuid() {
		return "00000000-0000-0000-0000-000000000000";
	}

	@Override
	public String getShareViaThisAppString() {
		return getString(R.string.fb_share_message);
	}

	@Override
	protected String getGAPropertyId() {
		return getString(R.string.ga_trackingId);
	}

	/**
	 * The primary and alternate tracking ids come from separate resources, so either can change
	 * without touching code.
	 */
	@Override
	protected String getGAPropertyId2() {
		return getString(R.string.ga_trackingIdAlternate);
	}

	@Override
	public String getTapJoyAppId() {
		return getString(R.string.tapjoy_appid);
	}

	@Override
	public String getTapJoySecretKey() {
		return getString(R.string.tapjoy_secret_key);
	}
	
}
