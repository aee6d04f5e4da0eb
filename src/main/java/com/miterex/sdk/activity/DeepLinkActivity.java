/*
 * Records where an install came from, then forwards to the app's launch screen. On create, a
 * callback handed to AppUtils.runCallbackInBackground reads utm_source from the launching intent's
 * data, caches it and may store an install source. The activity then resolves the launch class
 * from the application context, starts it and finishes itself.
 */
package com.miterex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

/**
 * Deep link activity
 */
public class DeepLinkActivity extends BaseActivity {

    private String targetUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // run in background to check if launch app from promotion url
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                try {
                    // A fixed channel skips all deep-link handling and only logs.
                    if (!AppUtils.isFixedChannel()) {
                        Intent intent = getIntent();

                        // check exists deep link
                        if (intent != null && intent.getData() != null && !Utils.isEmpty(intent.getAction())) {
                            String utmSource = intent.getData().getQueryParameter("utm_source");
                            MiteRexSDKDebug.logMessage("deeplink:" + utmSource);

                            // An empty or absent utm_source leaves both the cache and the install
                            // source untouched.
                            if (!Utils.isEmpty(utmSource)) {
                                AppUtils.cacheUtmSource(utmSource);

                                // check exists url
                                if (!Utils.isEmpty(targetUrl)) {
                                    AppUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.FACEBOOK_DEFERER);
                                } else if (AppUtils.getInstallSource() != Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY
                                        && AppUtils.getInstallSource() != Constant.CURRENT_UTM_SOURCE.FACEBOOK_DEFERER) {
                                    // DEEP_LINK is written only when neither GOOGLE_PLAY nor
                                    // FACEBOOK_DEFERER is already stored, so those two are never
                                    // replaced here.
                                    AppUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.DEEP_LINK);
                                }
                            }
                        }
                    } else {
                        MiteRexSDKDebug.logMessage("channel fixed = true");
                    }
                } catch (Exception exp) {
                    // A failure while reading the intent or storing values is printed and dropped
                    // inside the callback, so it does not reach the forwarding code below.
                    exp.printStackTrace();
                }
            }
        });

        // get launch class
        String launchClass = Utils.getLaunchClass(getApplicationContext());
        // When no launch class is found, the activity neither starts anything nor finishes, so it
        // stays on screen.
        if (!Utils.isEmpty(launchClass)) {
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), launchClass);
            startActivity(intent);
            finish();
        }
    }
}
