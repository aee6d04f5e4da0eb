/*
 * Pulls the category array, the message array nested in messagePage, and the unread count stored
 * under "new" from a successful response. Both arrays stay null when their key is absent or has
 * the wrong type.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class parse info from server for category activity
 *
 */
public class CategoryRes extends MiteRexRes {

    private JSONArray categoryArr;
    private int messageUnread;
    private JSONArray messageArr;

    public CategoryRes(String jsonString) throws JSONException {
        super(jsonString);

        if (isSuccess()) {
            if (result.has("category") && result.get("category") instanceof JSONArray) {
                categoryArr = result.getJSONArray("category");
            }

            if (result.has("messagePage") && result.get("messagePage") instanceof JSONObject) {
                // An object for messagePage is not enough: if it lacks a "messages" array,
                // getJSONArray throws and construction fails.
                messageArr = result.getJSONObject("messagePage").getJSONArray("messages");
            }

            if (result.has("new")) {
                messageUnread = result.getInt("new");
            }
        }
    }

    public int getMessageUnread() {
        return messageUnread;
    }

    public JSONArray getCategoryArr() {
        return categoryArr;
    }

    public JSONArray getMessageArr() {
        return messageArr;
    }



}
