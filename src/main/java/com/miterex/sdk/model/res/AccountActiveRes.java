/*
 * The answer to account activation, with nothing parsed beyond the base MiteRexRes fields.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountActiveRes extends MiteRexRes {

    public AccountActiveRes(String jsonString) throws JSONException {
        super(jsonString);
    }
}
