/*
 * Reads the wallet's coin balance from a successful answer.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentWalletRemainCoinRes extends MiteRexRes {

    private int walletCoin;

    public PaymentWalletRemainCoinRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            // Stays 0 both when the key is missing and when the answer failed.
            walletCoin = result.optInt("walletCoin");
        }
    }

    public int getWalletCoin() {
        return walletCoin;
    }
}
