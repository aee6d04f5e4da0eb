/*
 * Reads the package's name, price and coin cost from the result object of a successful answer.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * A game package for sale: its name, price and the coins it costs.
 */
public class PaymentPackageInfoRes extends MiteRexRes {

    private String name;
    private double price;
    private int coin;

    public PaymentPackageInfoRes(String jsonString) throws JSONException {
        super(jsonString);
        // On failure, name stays null and price and coin stay 0. On success, a missing price or
        // coin also gives 0.
        if (isSuccess()) {
            name = result.optString("name");
            price = result.optDouble("price", 0);
            coin = result.optInt("coin");
        }
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getCoin() {
        return coin;
    }
}
