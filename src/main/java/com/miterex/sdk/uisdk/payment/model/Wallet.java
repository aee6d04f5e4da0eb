package com.miterex.sdk.uisdk.payment.model;

/**
 * The user's MiteRex wallet.
 */
public class Wallet {
    public String name;
    public String displayName;
}
