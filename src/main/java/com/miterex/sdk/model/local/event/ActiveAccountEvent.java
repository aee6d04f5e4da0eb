/*
 * A bus event with no data, posted with Constant.EVENT.EVENT_ACTIVE_ACCOUNT as its type.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ActiveAccountEvent extends BaseEvent {
    public ActiveAccountEvent() {
        super(Constant.EVENT.EVENT_ACTIVE_ACCOUNT);
    }
}
