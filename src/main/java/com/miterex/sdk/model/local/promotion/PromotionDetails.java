/*
 * One promotion as public fields, with its condition and its description nested as objects.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionDetails {
    public String id;
    public String name;
    public String image;
    public PromotionCondition promotionCondition;
    public PromotionDescription promotionDescription;
}
