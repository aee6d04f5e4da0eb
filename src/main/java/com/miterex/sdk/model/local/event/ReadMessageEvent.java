/*
 * A bus event of type READ_MESSAGE; the bubble reloads its unread count when it gets one.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ReadMessageEvent extends BaseEvent {
    public ReadMessageEvent() {
        super(Constant.EVENT.READ_MESSAGE);
    }
}
