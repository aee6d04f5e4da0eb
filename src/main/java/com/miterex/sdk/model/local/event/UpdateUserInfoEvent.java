/*
 * A bus event with no data, whose type is Constant.EVENT.EVENT_UPDATE_USER_INFO.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class UpdateUserInfoEvent extends BaseEvent {
    public UpdateUserInfoEvent() {
        super(Constant.EVENT.EVENT_UPDATE_USER_INFO);
    }
}
