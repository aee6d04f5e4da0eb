package com.miterex.sdk.model.local.dao;

/**
 * A promoted game, as kept in the AppPromotion table.
 */
public class PromotionApp {
    public String packageName;
    public int installed;
    public int claimed;
    public String gameId;
    public String conditionId;
    public String promotionId;
    public int userClicked;
    public long timeUserClicked;
    public String utmSource;
}
