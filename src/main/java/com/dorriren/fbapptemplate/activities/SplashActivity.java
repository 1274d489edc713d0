/*
 * Shows a full-screen splash while a loader thread schedules FeedReceiver alarms, then starts
 * MainActivity. A timer thread polls every 100 ms and stops once loading is done and at least 2000
 * ms have passed, or at 4000 ms whether or not loading is done. The loader sets the static _loaded
 * flag on success or failure, which ends the minimum-time wait. The activity also connects to
 * Tapjoy, names the screen on the main tracker and reports lifecycle events to Facebook app events
 * and EasyTracker.
 */
package com.dorriren.fbapptemplate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.FeedReceiver;
import com.dorriren.fbapptemplate.R;
import com.tapjoy.TapjoyConnect;

public class SplashActivity extends Activity {

	/**
	 * Static, so it outlives this activity; once true, a later splash in the same process skips
	 * the loader and waits only the minimum time.
	 */
	protected static boolean _loaded = false;
	/**
	 * Both times are in milliseconds and are counted in 100 ms steps by the timer loop.
	 */
	protected static final int  _splashTime = 2000;
	protected static final int  _splashTimeMax = 4000;
	protected Intent _main;
    private FBAppTemplateApplication _app;	
    SplashActivity _activity = this;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // window.
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		_app = (FBAppTemplateApplication) getApplication();

        setContentView(R.layout.activity_splash);
        
        connectTapJoy();
                
        // Links in text views are not clickable by default
        TextView tv = (TextView) this.findViewById(R.id.txtGeneratedBy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        Thread splashTread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                int waited = 0;
	                // Wait at least the minimum time until loading is done, but never longer than the maximum
	                while (!(_loaded && waited >= _splashTime) && waited < _splashTimeMax){
	                    sleep(100);
	                    waited += 100;
	                }
	            } catch(InterruptedException e) {                    
	            } finally {
	                // Inside finally, so MainActivity starts even when the wait is interrupted.
	                _main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                startActivity(_main);
	                // Finishing removes the splash from the back stack, so Back from MainActivity
	                // does not return here.
	                finish();
	            }
	        }
	    };
        splashTread.setName("SplashThread");
        splashTread.start();
        
        Thread assetLoaderTread = new Thread() {
	        @Override
	        public void run() {
	        	if (!_loaded){
	        		try {
	        			FeedReceiver.scheduleAlarms(_activity, _app.getFB_CHECK_ACTION());
	        			_loaded = true;
		            } catch(Exception e) {
		                e.printStackTrace();
		                // Marked loaded even after a failure, so a failed schedule only shortens
		                // the wait to the minimum rather than holding it to the maximum.
		                _loaded = true;
		            }            	
	        	}
	        }
	    };
	    
	    assetLoaderTread.setName("LoaderThread");
	    assetLoaderTread.start();
	    
	    _main = new Intent(this, MainActivity.class);
	    
	    
	    // Set the screen name on the main tracker
	    _app.getGaTracker().set("&cd", SCREEN_LABEL);
	}
   
	private void connectTapJoy()
   	{
		String tapJoyAppId = _app.getTapJoyAppId();
		String tapJoySecretKey = _app.getTapJoySecretKey();

   		// If the first request reports false, logging is enabled and the request is made once
   		// more; the second result is not inspected.
   		boolean result = TapjoyConnect.requestTapjoyConnect(this, tapJoyAppId, tapJoySecretKey);
   		
   		if (result){
   			Log.d("TapJoy","Tap joy connected");
   		}else{
   			Log.d("TapJoy","Tap joy NOT connected");
   			TapjoyConnect.enableLogging(true);
   			TapjoyConnect.requestTapjoyConnect(this,tapJoyAppId, tapJoySecretKey);
   		}
   	}
   	
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so each return to the splash is reported to Facebook app events
        // as an activation.
        AppEventsLogger.activateApp(this, _app.getFBAppId());
    }    
    
    private static final String SCREEN_LABEL = "Splash screen";
 
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so EasyTracker sees the activity's visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }
 
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
}
