package com.miterex.sdk.internal;

import com.miterex.sdk.utils.AppUtils;

/**
 * The server environments of the SDK. Each URL is read from the game's manifest meta-data, the way
 * MiteRexSDKConfig reads the app id and the secret key.
 */
public enum ProductFlavors {
    PRODUCTION("com.miterex.sdk.productionUrl"),
    STAGING("com.miterex.sdk.stagingUrl"),
    DEVELOPMENT("com.miterex.sdk.developmentUrl");

    private final String metaDataKey;

    ProductFlavors(String metaDataKey) {
        this.metaDataKey = metaDataKey;
    }

    public String getUrl() {
        return AppUtils.getMetaDataByKey(metaDataKey);
    }
}
