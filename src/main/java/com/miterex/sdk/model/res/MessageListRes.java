/*
 * Keeps the "messages" array from a successful response's result; it stays null on failure or when
 * the key is missing or not an array.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class parse info from server for message activity
 *
 */
public class MessageListRes extends MiteRexRes {

    /**
     * Package-private, so other classes in this package can read it without the getter.
     */
    JSONArray messageListJson;

    public MessageListRes(String jsonString) throws JSONException {
        super(jsonString);

        if (isSuccess()) {
            if (result.has("messages") && result.get("messages") instanceof JSONArray) {
                messageListJson = result.getJSONArray("messages");
            }
        }
    }

    public JSONArray getMessageListJson() {
        return messageListJson;
    }

}
