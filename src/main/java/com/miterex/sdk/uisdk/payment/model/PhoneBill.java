package com.miterex.sdk.uisdk.payment.model;

import java.io.Serializable;

/**
 * A phone operator that bills the payment to the user's phone.
 */
public class PhoneBill implements Serializable {
    public String name;
    public String displayName;
}
