package com.miterex.sdk.uisdk.payment.model;

/**
 * A kind of top-up card.
 */
public class TopUpCard {
    public String name;
    public String displayName;
}
