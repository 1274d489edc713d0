/*
 * Turns Google Cloud Messaging intents into status-bar notifications, working on the IntentService
 * worker thread. Send-error and deleted-messages intents produce a plain text notification
 * containing the extras dump. Regular messages read optional message, title, landinglink,
 * photolink and appid extras. A message with a landing link becomes a big-picture notification
 * that opens that link, while one with only a message text becomes a big-text notification that
 * opens MainActivity. Both paths post under the same notification id, so each new notification
 * replaces the previous one, and they share one lazily fetched notification manager.
 */
package com.dorriren.fbapptemplate;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorriren.fbapptemplate.activities.MainActivity;
import com.dorriren.fbapptemplate.network.Network;

public class GcmIntentService extends IntentService 
{
    /**
     * Used by both notification paths, so only the most recent notification from this service is
     * shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = GcmIntentService.class.getSimpleName();
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
  
    public GcmIntentService() 
    {
        super("GcmIntentService");
    }
    
    /**
     * Field initializers run after the superclass constructor, so this refers to the service
     * itself and serves as the Context for system services, intents and builders.
     */
    private Context  mContext = this;
    
    /**
     * IntentService calls this on a background worker thread, one intent at a time, so the
     * blocking bitmap fetch in sendNotificationEx does not stall the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras is ignored entirely, whatever its message type.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
            	Log.d(TAG, "Received: " + extras.toString());
                String title = null;
                String landingLink = null;
                String photolink = null;
                String message = null;
                // Each field stays null when its key is absent, and those nulls decide which
                // notification is built below.
                String appid=null;
                
                if (extras.containsKey("message"))
                {
                	message = extras.getString("message");
                	Log.d(TAG, "Message: " + message);
                }
                if (extras.containsKey("title"))
                {
                	title = extras.getString("title");
                	Log.d(TAG, "title: " + title);
                }
                
                if (extras.containsKey("landinglink"))
                {
                	landingLink = extras.getString("landinglink");
                	Log.d(TAG, "landingLink: " + landingLink);
                }
                if (extras.containsKey("photolink"))
                {
                	photolink = extras.getString("photolink");
                	Log.d(TAG, "photolink: " + photolink);
                }
                
                if (extras.containsKey("appid"))
                {
                	appid = extras.getString("appid");
                	Log.d(TAG, "appid: " + appid);
                }
                
                // landinglink wins: with it, title and photolink may still be null and are passed
                // on as is; without it but with a message, the plain notification is shown; with
                // neither, nothing is shown. Example: extras {message: "Hi"} leads to
                // sendNotification("Hi").
                try	
                {
                	if (landingLink != null){
                		sendNotificationEx(landingLink, title,  message, photolink);
                	}else  if (message != null){
                		sendNotification(message);
                	}
                }
                catch(Exception e)
                {
                    // Any failure while building or posting is logged and dropped, so a bad link
                    // or image does not end the service with an exception.
                    Log.e(TAG, e.toString());
                }                
            }
        }
    }

 
    private void sendNotificationEx(final String  landingLink, String title, String message, String photolink) {
    	// The manager is fetched on first use and reused by later notifications from this
    	// instance.
    	if (mNotificationManager==null){
    		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    
    	// Tapping opens the landing link in whichever activity handles ACTION_VIEW for that URI,
    	// such as a browser.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingLink));
    	browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                browserIntent, 0);

    	// Fetched synchronously; the bitmap becomes the expanded image of BigPictureStyle, with
    	// message repeated as its summary line.
    	Bitmap b = Network.getBitmapFromUrl(photolink);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher_appicon)
                .setContentTitle(title)
                .setContentText(message)                
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b).setSummaryText(message))
                .setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID,notification);
    }
    
    
    /**
     * Serves errors, deletions and message-only payloads; the title is fixed and msg fills both
     * the collapsed and expanded text.
     */
    private void sendNotification(String msg) {
    	if (mNotificationManager==null){
    		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	}
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP reuses a running MainActivity and finishes the activities above it instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher_appicon)
                .setContentTitle("I love funny dogs")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID,notification);
    }

}
