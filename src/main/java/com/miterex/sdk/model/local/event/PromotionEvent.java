/*
 * A bus event with no data, whose type is Constant.EVENT.EVENT_PROMOTION.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class PromotionEvent extends BaseEvent {
    public PromotionEvent() {
        super(Constant.EVENT.EVENT_PROMOTION);
    }
}
