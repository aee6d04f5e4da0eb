/*
 * Stand-in for the Facebook SDK's AppEventsLogger (see com.facebook.FacebookSdk): app activations
 * and purchases are written to the log instead of being sent to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "FacebookStandIn";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i(TAG, "purchase " + amount + " " + currency.getCurrencyCode() + " " + parameters);
    }
}
