/*
 * Stand-in for the Facebook SDK's AppLinkData (see com.facebook.FacebookSdk). The deferred app link
 * is the URL of the system property "facebook.deferredAppLink"; without it the handler gets null.
 * The handler runs off the main thread, as Facebook's does.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class AppLinkData {
    public static final String DEFERRED_LINK_PROPERTY = "facebook.deferredAppLink";
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final String link = System.getProperty(DEFERRED_LINK_PROPERTY);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
            }
        });
    }
}
