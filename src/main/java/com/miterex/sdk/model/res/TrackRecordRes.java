/*
 * Reads the utm source of a successful answer. It is null on failure and an empty string when the
 * key is absent.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class TrackRecordRes extends MiteRexRes {

    private String utmSource;

    public TrackRecordRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            utmSource = result.optString("utmSource");
        }
    }

    public String getUtmSource() {
        return utmSource;
    }
}
