package com.miterex.sdk.model.local.event;

/**
 * An event of the SDK's bus; its type is one of Constant.EVENT.
 */
public class BaseEvent {
    private int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
