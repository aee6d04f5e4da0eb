/*
 * A bus event with no data, whose type is Constant.EVENT.EVENT_COIN.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class CoinEvent extends BaseEvent {
    public CoinEvent() {
        super(Constant.EVENT.EVENT_COIN);
    }
}
