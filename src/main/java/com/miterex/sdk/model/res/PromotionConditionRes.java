/*
 * Reads one promotion condition result: its description, gift code, gift type and gift id as
 * strings, and the user status, promotion status and lucky round count as ints. Nothing is read
 * unless the return code is 1.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PromotionConditionRes extends MiteRexRes {

    private String description;
    private String giftcode;
    private int userStatus;
    private int promotionStatus;
    private String giftType;
    private String giftId;

    private int luckyRoundCount;

    public PromotionConditionRes(String jsonString) throws JSONException {

        super(jsonString);

        // Every key is optional, so absent keys leave strings null and ints 0. A value that getInt
        // cannot read as a number throws JSONException and stops construction, so no later field
        // is set.
        if (isSuccess()) {
            if (result.has("description"))
                description = result.getString("description");

            if (result.has("giftcode"))
                giftcode = result.getString("giftcode");

            if (result.has("userStatus"))
                userStatus = result.getInt("userStatus");

            if (result.has("promotionStatus"))
                promotionStatus = result.getInt("promotionStatus");

            if (result.has("giftType"))
                giftType = result.getString("giftType");

            if (result.has("luckyRoundCount"))
                luckyRoundCount = result.getInt("luckyRoundCount");

            if (result.has("giftId"))
                giftId = result.getString("giftId");
        }
    }

    public String getGiftType() {
        return giftType;
    }

    public int getLuckyRoundCount() {
        return luckyRoundCount;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getDescription() {
        return description;
    }

    public String getGiftcode() {
        return giftcode;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public int getPromotionStatus() {
        return promotionStatus;
    }


}
