/*
 * Parses one message's title, date and content from the result object of a successful answer.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class MessageDetailsRes extends MiteRexRes {

    private String title;
    private String date;
    private String content;

    public MessageDetailsRes(String jsonString) throws JSONException {
        super(jsonString);
        // On failure the three fields stay null; on success a missing key gives an empty string
        // from optString.
        if (isSuccess()) {
            title = result.optString("title");
            date = result.optString("date");
            content = result.optString("content");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
