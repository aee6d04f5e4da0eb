/*
 * Holds SDK-wide settings in static fields. Loading the class reads the secret key and app id from
 * manifest meta-data through AppUtils and logs an error for each empty one without stopping. It
 * then calls initDeviceID so that a UUID is stored. setEnv picks the server domain.
 */
package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

import java.util.UUID;

/**
 * This class contains all the config values of MiteRex SDK
 */
public class MiteRexSDKConfig {
    /**
     * Stays null until setEnv is called.
     */
    public static String MITEREX_DOMAIN;

    public static String SECRET_KEY = "";

    public static String APP_ID = "";

    private final static String TAG = "MiteRexSDK";

    private static final String MITEREX_SDK_SECRET_PROPERTY_NAME = "com.miterex.sdk.secretKey";
    private static final String MITEREX_SDK_APP_ID_PROPERTY_NAME = "com.miterex.sdk.appId";

    static {
        SECRET_KEY = AppUtils.getMetaDataByKey(MITEREX_SDK_SECRET_PROPERTY_NAME);
        APP_ID = AppUtils.getMetaDataByKey(MITEREX_SDK_APP_ID_PROPERTY_NAME);

        if (Utils.isEmpty(SECRET_KEY)) {
            Log.e(TAG, "secret key can not empty");
        }

        if (Utils.isEmpty(APP_ID)) {
            Log.e(TAG, "app id key can not empty");
        }

        initDeviceID();
    }

    /**
     * init the unique ID for user's device
     * 
     * @return user's device ID
     */
    public static String initDeviceID() {
        // A fresh UUID is made on each call but stored only when none is saved yet, so repeated
        // calls, including the one at class load, keep returning the first stored value.
        String uuid = UUID.randomUUID().toString();
        if (Utils.isEmpty(SDKInfoManager.getInstance().getUUID())) {
            SDKInfoManager.getInstance().setUUID(uuid);
        }
        return SDKInfoManager.getInstance().getUUID();
    }

    /**
     * Set environment of SDK
     *
     * @param env environment of SDK
     */
    public static void setEnv(ProductFlavors env) {
        // A null env falls back to PRODUCTION. DEVELOPMENT is handled by the separate if below,
        // and any other value leaves the domain as it was.
        if (env == null) {
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
        } else if (env == ProductFlavors.PRODUCTION) {
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
        } else if (env == ProductFlavors.STAGING) {
            MITEREX_DOMAIN = ProductFlavors.STAGING.getUrl();
        }

        if (env == ProductFlavors.DEVELOPMENT) {
            MITEREX_DOMAIN = ProductFlavors.DEVELOPMENT.getUrl();
        }
    }

    /**
     * Get device ID
     *
     * @return device ID
     */
    public static String getDeviceID() {
        // Reads getDeviceID from SDKInfoManager, a different getter from the getUUID value that
        // initDeviceID stores.
        return SDKInfoManager.getInstance().getDeviceID();
    }
}
