/*
 * The answer to an account update, with nothing parsed beyond the base MiteRexRes fields.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountUpdateInfoRes extends MiteRexRes {

    public AccountUpdateInfoRes(String jsonString) throws JSONException {
        super(jsonString);
    }
}
