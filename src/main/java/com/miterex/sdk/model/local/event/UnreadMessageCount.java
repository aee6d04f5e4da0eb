package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

/**
 * A message of the category was read (or not) in the mailbox.
 */
public class UnreadMessageCount extends BaseEvent {
    private String cateId;
    private boolean read;

    public UnreadMessageCount() {
        super(Constant.EVENT.EVENT_UNREAD_MESSAGE);
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
