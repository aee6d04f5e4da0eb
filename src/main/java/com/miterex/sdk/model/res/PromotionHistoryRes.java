/*
 * Turns the data array of a successful answer into PromotionHistory items, one per element, and
 * keeps nextPage for paging.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.PromotionHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The promotions that have history (historyTag), or a page of one promotion's history.
 */
public class PromotionHistoryRes extends MiteRexRes {

    /**
     * Created empty, so getHistoryList never returns null; a failed answer or a missing data array
     * leaves it empty.
     */
    private List<PromotionHistory> historyList = new ArrayList<>();
    private int nextPage;

    public PromotionHistoryRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            // Stays 0 when the key is missing or the answer failed.
            nextPage = result.optInt("nextPage");
            JSONArray data = result.optJSONArray("data");
            // The null check in the loop condition skips a missing or non-array data value,
            // because optJSONArray returns null for it.
            for (int i = 0; data != null && i < data.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // exception leaves the constructor.
                JSONObject item = data.getJSONObject(i);
                PromotionHistory history = new PromotionHistory();
                history.promotionId = item.optString("promotionId");
                history.promotionName = item.optString("promotionName");
                history.date = item.optString("date");
                history.giftType = item.optString("giftType");
                history.giftValue = item.optString("giftValue");
                historyList.add(history);
            }
        }
    }

    public List<PromotionHistory> getHistoryList() {
        return historyList;
    }

    public int getNextPage() {
        return nextPage;
    }
}
