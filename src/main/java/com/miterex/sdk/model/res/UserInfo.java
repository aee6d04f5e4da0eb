package com.miterex.sdk.model.res;

import org.json.JSONObject;

/**
 * The user's account as the server describes it. toString gives the JSON back, so it can be
 * stored and read again; unknown fields are kept.
 */
public class UserInfo {
    private JSONObject json;

    /**
     * Empty or malformed text gives an empty user.
     */
    public UserInfo(String jsonString) {
        try {
            json = new JSONObject(jsonString);
        } catch (Exception exp) {
            json = new JSONObject();
        }
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception exp) {
            // a key is never null here
        }
    }

    public String getUserID() {
        return json.optString("userId");
    }

    public String getName() {
        return json.optString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getEmail() {
        return json.optString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getPhone() {
        return json.optString("phone");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public String getAddr() {
        return json.optString("address");
    }

    public void setAddr(String addr) {
        put("address", addr);
    }

    public String getBirthDay() {
        return json.optString("dob");
    }

    public void setBirthDay(String birthDay) {
        put("dob", birthDay);
    }

    public boolean isActive() {
        return json.optInt("active") == 1;
    }

    public void setActive() {
        put("active", 1);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
