/*
 * Abstract Application base whose subclasses supply configuration strings, two Google Analytics
 * property ids and preference stores. On creation it builds a Google Analytics instance with one
 * tracker per property, then registers a listener that maps the analytics consent setting to
 * opt-out. It then creates Facebook client objects and stores them in FBUtility's static fields.
 * It also keeps the last photo id in memory backed by the subclass's preferences, and an in-memory
 * can-post flag. gaTrackEvent reports on the first tracker and gaTrackEvent2 on the second.
 */
package com.dorriren.fbapptemplate;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dorriren.fbapptemplate.util.FBUtility;

/** The application wide singleton class holding data and methods relating to application behavior. */
public abstract class FBAppTemplateApplication extends Application {
    /**
     * Values each concrete subclass must supply; getFBAppId is used in onCreate and by the splash
     * screen, getFB_CHECK_ACTION and the Tapjoy values by the splash screen.
     */
    public abstract String getAndroidApiUrl();
    public abstract String getSENDER_ID();
    public abstract String getFBAppId();
    public abstract String getApplicationName();
    public abstract String getWebPageForMail();
    public abstract String getApplicationNameForMail();
    public abstract String getTapJoySecretKey();
    public abstract String getTapJoyAppId();    
    public abstract String getAplicationMarketLink();
    public abstract String getApplicationGuid();
    public abstract String getShareViaThisAppString();    
    public abstract String getProfileNameString();
    public abstract String getProfilePhotoUrlString();
    public abstract String getPageLinkString();
    public abstract String getFB_CHECK_ACTION();
    public abstract String getFBPageID();

    /** Key for recording the first launch. */
    private final static String IS_FIRST_RUN = "first_run";

    /** {@link SharedPreferences} reference. */
    private SharedPreferences _userPrefs;

    /** The preference key for the user consent for Google Analytics. */
    private static final String TRACKING_PREF_KEY = "pref_key_enable_analytics";
    /**
     * Read by canPost and set by setCanPost; it starts true and is not persisted, so it resets on
     * every process start.
     */
    private boolean _canPost = true;


    /**
     * Runs first in onCreate; until it has run, _tracker, _tracker2 and _ga are null, so the
     * getters and gaTrackEvent methods depend on it.
     */
    private void initializeGa()
    {
        _ga = GoogleAnalytics.getInstance(this);
        _tracker = _ga.getTracker(getGAPropertyId());        
        _tracker2 = _ga.getTracker(getGAPropertyId2());        

        _ga.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        // The listener is attached to the default preference file, not to the stores returned by
        // the subclass's getSharedPreferences.
        _userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        _onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the consent key toggles opt-out: consent keeps tracking on. A missing value
                // reads as consent, which leaves tracking on.
                if(key.equals(TRACKING_PREF_KEY)) {
                    GoogleAnalytics
                        .getInstance(getApplicationContext())
                        .setAppOptOut(!sharedPreferences.getBoolean(key, true));
                }
            }
        }; 
        // Kept in a field because SharedPreferences holds registered listeners weakly, and a
        // listener held only locally could be collected and stop firing. Only later changes reach
        // it; the consent value already stored is not read here.
        _userPrefs.registerOnSharedPreferenceChangeListener(_onSharedPreferenceChangeListener);
    }

    public Tracker getGaTracker() {
        return _tracker;
    }

    public Tracker getGaTracker2() {
        return _tracker2;
    }

    public GoogleAnalytics getGaInstance() {
        return _ga;
    }

    /**
     * Writes through with a synchronous commit before caching, so the stored value and the
     * in-memory copy match once this returns.
     */
    public void setLastPhotoId(String photoId)
    {
    	SharedPreferences prefs = getSharedPreferences();
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(LAST_PHOTO_ID, photoId);
    	editor.commit();
    	
    	_lastPhotoId = photoId;
    }
    
    /**
     * Prefers the cached id when it is non-empty, otherwise reads the stored value with "" as
     * default. After a restart the cache is null, so the preferences are read; that result is not
     * cached back.
     */
    public String getLastPhotoId()
    {
    	String result = "";
    	if (!TextUtils.isEmpty(_lastPhotoId))
    	{
    		result = _lastPhotoId;
    	}
    	else
    	{
        	SharedPreferences prefs = getSharedPreferences();
       		result = prefs.getString(LAST_PHOTO_ID, "");
    	}
    	
    	return result;
    }
    
	/**
	 * Get shared preference storage.
	 * 
	 * @return SharedPreferences
	 */
	protected abstract SharedPreferences getSharedPreferences();

	protected abstract SharedPreferences getDefaultSharedPreferences();

	/**
	 * Get Google Analytics property Id used for tracking.
	 */
	protected abstract String getGAPropertyId();

    protected abstract String getGAPropertyId2();

	private static final String USER_ACCEPTS_NOTIFICATIONS = "user_accept_notifications";
    private static final String LAST_PHOTO_ID = "last_photo_id";

    private Tracker _tracker;
    private Tracker _tracker2;
    private GoogleAnalytics _ga;
    private SharedPreferences.OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener;
    private String _lastPhotoId;

	@Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process before any activity, so the trackers and
        // Facebook objects exist when SplashActivity starts.
        initializeGa();

        // initialize all Facebook staff
        FBUtility.mFacebook = new Facebook(getFBAppId());
        // Wraps the Facebook instance created just above, so it must be assigned after it.
        FBUtility.mAsyncRunner = new AsyncFacebookRunner(FBUtility.mFacebook);
    }

    /**
     * Both backend getters return the same getAndroidApiUrl value.
     */
    public String getBackendRegisterUrl() {
        return getAndroidApiUrl();
    }

    public String getBackendUrl() {
        return getAndroidApiUrl();
    }

	//Constants
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	
    /**
     * value may be null when the event carries no number, as in gaTrackButtonClick.
     */
    public void gaTrackEvent(String category, String action, String label, Long value){
		Tracker t = getGaTracker();
		t.send(MapBuilder.createEvent(category, action, label, value).build());	
    }
    
    /**
     * Example: gaTrackButtonClick("share") sends category "ui_action", action "button_press",
     * label "share" and no value on the first tracker.
     */
    public void gaTrackButtonClick(String buttonName) {
        gaTrackEvent("ui_action", "button_press", buttonName, null);
    }
    
    /**
     * Same event shape as gaTrackEvent, but sent on the tracker for getGAPropertyId2, so the event
     * lands in the second property.
     */
    public void gaTrackEvent2(String category, String action, String label, Long value){
    	Tracker t = getGaTracker2();
    	t.send(MapBuilder.createEvent(category, action, label, value).build());	
    }
    
    public void gaTrackButtonClick2(String buttonName) {
    	gaTrackEvent2("ui_action", "button_press", buttonName, null);
    }
    
	public boolean canPost() {
		return _canPost;
	}
	
	public void setCanPost(boolean _canpost) {
		this._canPost = _canpost;
	}
}
