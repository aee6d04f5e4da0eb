package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The answer of every login: MyID, MyChat, quick (guest) and Facebook.
 */
public class LoginSocialRes extends MiteRexRes {

    private UserInfo userInfo;
    private String token;
    private String guestToken;
    private JSONArray promotionInfo;
    private int waitTime;

    public LoginSocialRes(String jsonString) throws JSONException {
        super(jsonString);
        // Read whenever result is an object: a failed login carries the wait time there.
        if (result != null) {
            userInfo = new UserInfo(result.has("userInfo") ? result.get("userInfo").toString() : "");
            token = result.optString("token");
            guestToken = result.optString("guestToken");
            waitTime = result.optInt("waitTime");
            if (result.has("promotion") && result.get("promotion") instanceof JSONArray) {
                promotionInfo = result.getJSONArray("promotion");
            }
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public String getGuestToken() {
        return guestToken;
    }

    public JSONArray getPromotionInfo() {
        return promotionInfo;
    }

    /**
     * Seconds to wait before the next login, after repeated failures; 0 when there is no wait.
     */
    public int getWaitTime() {
        return waitTime;
    }
}
