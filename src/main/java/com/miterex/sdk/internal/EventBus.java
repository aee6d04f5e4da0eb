package com.miterex.sdk.internal;

import com.miterex.sdk.internal.eventbus.Bus;

/**
 * Holds the one event bus that the SDK's screens, the bubble and MiteRexSDK share.
 */
public class EventBus {
    private static final Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }
}
