/*
 * Stand-in for OneSignal (com.onesignal:OneSignal), the push service, which can't be had here: only
 * the member that the MiteRex SDK calls. It keeps the ids it is set up with; no push arrives.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static String appId;
    private static String googleProjectNumber;

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId) {
        OneSignal.googleProjectNumber = googleProjectNumber;
        OneSignal.appId = oneSignalAppId;
    }
}
