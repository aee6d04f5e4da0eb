/*
 * Reads the wallet coin, package coin and money from a charge response. It is gated on result
 * being present rather than on isSuccess, so the values are filled even for a failing return code.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentChargeWalletRes extends MiteRexRes {

    private int walletCoin;
    private int packageCoin;
    private double money;

    public PaymentChargeWalletRes(String jsonString) throws JSONException {

        super(jsonString);

        if(result != null) {
            if(result.has("walletCoin"))
                walletCoin = result.getInt("walletCoin");

            if(result.has("packageCoin"))
                packageCoin = result.getInt("packageCoin");

            if(result.has("money"))
                money = result.getDouble("money");
        }

    }

    public double getMoney() {
        return money;
    }

    public int getWalletCoin() {
        return walletCoin;
    }

    public int getPackageCoin() {
        return packageCoin;
    }
}
