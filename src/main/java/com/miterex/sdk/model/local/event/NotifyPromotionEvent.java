/*
 * A bus event of type EVENT_OPEN_PROMOTION_NOTIFICATION that carries the id of the promotion to
 * open.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

/**
 * Opens the detail of a promotion.
 */
public class NotifyPromotionEvent extends BaseEvent {
    /**
     * Null until setPromotionId is called; the constructor leaves it unset.
     */
    private String promotionId;

    public NotifyPromotionEvent() {
        super(Constant.EVENT.EVENT_OPEN_PROMOTION_NOTIFICATION);
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }
}
