/*
 * A promotion condition: its id, handler, int status and its parameters.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionCondition {
    public String id;
    public String handler;
    public int status;
    public FbConditionParam fbConditionParam;
}
