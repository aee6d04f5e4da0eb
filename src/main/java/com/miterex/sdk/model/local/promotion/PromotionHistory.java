/*
 * Public-field record of one promotion history entry, all held as strings.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionHistory
{
    public String promotionId;
    public String promotionName;
    public String date;
    public String giftType;
    public String giftValue;
}
