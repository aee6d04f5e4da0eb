/*
 * The answer to a message update, with nothing parsed beyond the base MiteRexRes fields.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class UpdateMessageRes extends MiteRexRes {

    public UpdateMessageRes(String jsonString) throws JSONException {
        super(jsonString);
    }
}
