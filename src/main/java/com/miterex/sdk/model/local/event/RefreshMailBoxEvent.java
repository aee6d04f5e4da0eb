/*
 * A bus event of type EVENT_REFRESH_MAIL_BOX; when the bubble gets one, it asks the server for the
 * unread count.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class RefreshMailBoxEvent extends BaseEvent {
    public RefreshMailBoxEvent() {
        super(Constant.EVENT.EVENT_REFRESH_MAIL_BOX);
    }
}
