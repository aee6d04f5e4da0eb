/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which can't be
 * had here: only the members that the MiteRex SDK calls. It keeps the tracking ids it is given.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<String> trackingIds = new ArrayList<>();
    private boolean autoActivityReports;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void newTracker(String trackingId) {
        trackingIds.add(trackingId);
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = true;
    }
}
