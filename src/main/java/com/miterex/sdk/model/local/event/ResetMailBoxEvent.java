/*
 * A bus event of type EVENT_RESET_MAIL_BOX; when the bubble gets one, it sets its badge to zero
 * and hides it.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ResetMailBoxEvent extends BaseEvent {
    public ResetMailBoxEvent() {
        super(Constant.EVENT.EVENT_RESET_MAIL_BOX);
    }
}
