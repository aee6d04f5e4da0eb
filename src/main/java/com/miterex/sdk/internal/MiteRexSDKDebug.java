package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.MiteRexSDK;

/**
 * Logging of the SDK. Messages and logs are written only while debug is enabled
 * (MiteRexSDK.setDebug); errors are always written.
 */
public class MiteRexSDKDebug {
    private static final String TAG = "MiteRexSDK";

    public static void logMessage(String message) {
        if (MiteRexSDK.getInstance().isEnableDebug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(Object sender, String message) {
        if (MiteRexSDK.getInstance().isEnableDebug()) {
            Log.d(TAG, sender.getClass().getSimpleName() + ": " + message);
        }
    }

    public static void error(Object sender, String message) {
        Log.e(TAG, sender.getClass().getSimpleName() + ": " + message);
    }
}
