/*
 * Reads the wallet coin, game coin and total wallet coin as ints and money as a double from a
 * successful card response, and exposes setters so callers can adjust the counts later.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class CardRes extends MiteRexRes {

    private int walletCoin;
    private int gameCoin;
    private double money;
    private int totalWalletCoin;

    public CardRes(String jsonString) throws JSONException {

        super(jsonString);

        // Each key is optional and stays 0 when absent. A non-numeric value makes getInt or
        // getDouble throw JSONException, so the whole constructor fails.
        if (isSuccess()) {
            if (result.has("walletCoin"))
                walletCoin = result.getInt("walletCoin");

            if(result.has("gameCoin"))
                gameCoin = result.getInt("gameCoin");

            if(result.has("totalWalletCoin"))
                totalWalletCoin = result.getInt("totalWalletCoin");


            if(result.has("money"))
                money = result.getDouble("money");
        }

    }

    public int getWalletCoin() {
        return walletCoin;
    }

    public void setWalletCoin(int walletCoin) {
        this.walletCoin = walletCoin;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public int getTotalWalletCoin() {
        return totalWalletCoin;
    }

    public void setTotalWalletCoin(int totalWalletCoin) {
        this.totalWalletCoin = totalWalletCoin;
    }

    public double getMoney() {
        return money;
    }
}
