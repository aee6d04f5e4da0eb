package com.miterex.sdk.uisdk.helper;

import com.miterex.sdk.internal.storage.SDKInfoManager;

public class DeviceInfoHelper {
    /**
     * The device id stored by the SDK, or "" before it is stored.
     */
    public static String getDeviceId() {
        String deviceId = SDKInfoManager.getInstance().getDeviceID();
        return deviceId == null ? "" : deviceId;
    }
}
