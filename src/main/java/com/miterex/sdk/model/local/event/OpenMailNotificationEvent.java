/*
 * A bus event of type EVENT_OPEN_MAIL_NOTIFICATION that carries a mail path string.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

/**
 * Opens a mail; the data reads "mail/<category>/<id>".
 */
public class OpenMailNotificationEvent extends BaseEvent {
    /**
     * Null until setData is called; the text is kept as given and not parsed here.
     */
    private String data;

    public OpenMailNotificationEvent() {
        super(Constant.EVENT.EVENT_OPEN_MAIL_NOTIFICATION);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
