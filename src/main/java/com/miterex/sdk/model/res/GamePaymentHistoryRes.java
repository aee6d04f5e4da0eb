/*
 * Builds one page of payment history from the "data" array of a successful response. Each element
 * becomes a PaymentTransaction, and the page number to request next is kept.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.payment.PaymentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePaymentHistoryRes extends MiteRexRes {

    /**
     * Starts empty, so a failed response or a missing data array yields an empty list rather than
     * null.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private int nextPage;

    public GamePaymentHistoryRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            // Stays 0 when the key is absent.
            if (result.has("nextPage"))
                nextPage = result.getInt("nextPage");

            if (result.has("data") && result.get("data") instanceof JSONArray) {
                JSONArray dataArr = result.getJSONArray("data");

                int dataLength = dataArr.length();
                for(int i = 0; i < dataLength; i++) {
                    // Any element that is not an object makes getJSONObject throw, which abandons
                    // the whole page.
                    JSONObject data = dataArr.getJSONObject(i);
                    PaymentTransaction tran = new PaymentTransaction();
                    // optString gives "" for a missing key, so each field is a non-null string.
                    // Numeric values such as totalCoin and coin are kept as text.
                    tran.result = data.optString("result");
                    tran.sourceValue = data.optString("sourceValue");
                    tran.transactionId = data.optString("transactionId");
                    tran.source = data.optString("source");
                    tran.sourceName = data.optString("sourceName");
                    tran.totalCoin = data.optString("totalCoin");
                    tran.coin = data.optString("coin");
                    tran.userName = data.optString("userName");
                    tran.type = data.optString("type");
                    tran.date = data.optString("date");
                    tran.paymentType = data.optString("paymentType");

                    paymentTransactionList.add(tran);
                }
            }
        }
    }

    public List<PaymentTransaction> getPaymentTransactionList() {
        return paymentTransactionList;
    }



    public int getNextPage() {
        return nextPage;
    }
}
