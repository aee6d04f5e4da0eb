/*
 * A bus event with no data, whose type is Constant.EVENT.EVENT_UPDATE_SECRET_QUESTION.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class UpdateSecretQuestionEvent extends BaseEvent {
    public UpdateSecretQuestionEvent() {
        super(Constant.EVENT.EVENT_UPDATE_SECRET_QUESTION);
    }
}
