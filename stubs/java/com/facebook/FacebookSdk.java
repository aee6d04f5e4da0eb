/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk), which can't be had here: only
 * the members that the MiteRex SDK calls. It keeps the app id and whether it was set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = applicationId != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
