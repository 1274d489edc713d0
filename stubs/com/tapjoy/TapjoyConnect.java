/*
 * Stand-in for Tapjoy's ad SDK, an ad service that is not rebuilt here: only the members that the
 * app calls. With no server to ask, a connect succeeds when the app id and the secret key are both
 * non-empty.
 */
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static volatile boolean sLogging;

    public static boolean requestTapjoyConnect(Context context, String appId, String secretKey) {
        boolean connected = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey);
        if (sLogging) {
            Log.d(TAG, "connect " + appId + ": " + connected);
        }
        return connected;
    }

    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }
}
