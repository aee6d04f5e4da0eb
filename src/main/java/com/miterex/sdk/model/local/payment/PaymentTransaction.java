/*
 * A plain record of one payment transaction as public string fields, amounts and dates included,
 * so any parsing is left to the reader.
 */
package com.miterex.sdk.model.local.payment;

public class PaymentTransaction {
    public String result;
    public String sourceValue;
    public String transactionId;
    public String source;
    public String sourceName;
    public String totalCoin;
    public String coin;
    public String userName;
    public String type;
    public String date;
    public String paymentType;
}
