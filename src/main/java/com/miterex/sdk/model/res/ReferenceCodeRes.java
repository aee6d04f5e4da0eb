/*
 * Reads the reference code of a successful answer. It stays null when the answer failed and is an
 * empty string when the key is missing.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ReferenceCodeRes extends MiteRexRes {

    private String referenceCode;

    public ReferenceCodeRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            referenceCode = result.optString("referenceCode");
        }
    }

    public String getReferenceCode() {
        return referenceCode;
    }
}
