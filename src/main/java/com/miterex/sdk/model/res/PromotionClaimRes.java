/*
 * Reads the claim description and the user status from a successful promotion claim response,
 * leaving null or 0 when a key is absent.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PromotionClaimRes extends MiteRexRes {

    private String description;
    private int userStatus;

    public PromotionClaimRes(String jsonString) throws JSONException {

        super(jsonString);

        // A non-numeric userStatus makes getInt throw, which fails the whole parse.
        if (isSuccess()) {
            if(result.has("description"))
                description = result.getString("description");

            if(result.has("userStatus"))
                userStatus = result.getInt("userStatus");

        }

    }
    public String getDescription() {
        return description;
    }

    public int getUserStatus() {
        return userStatus;
    }

}
