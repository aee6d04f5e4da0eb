/*
 * Turns a promotion list response, whose result is an array rather than an object, into
 * PromotionDetails entries and also keeps the raw array. Each entry takes its id, name and image,
 * maps only its first condition into a PromotionCondition carrying an FbConditionParam, and maps
 * an optional description with an image list. Entries whose id starts with "lucky_round" also
 * collect a LuckyWheel, which is attached to the params only when a gift list is present.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.FbConditionParam;
import com.miterex.sdk.model.local.promotion.LuckyItemRes;
import com.miterex.sdk.model.local.promotion.LuckyWheel;
import com.miterex.sdk.model.local.promotion.PromotionCondition;
import com.miterex.sdk.model.local.promotion.PromotionDescription;
import com.miterex.sdk.model.local.promotion.PromotionDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailRes extends MiteRexRes {

    /**
     * Starts empty, so a failed response gives an empty list, while getPromotionListJsonArr
     * returns null in that case.
     */
    private List<PromotionDetails> promotionList = new ArrayList<>();
    private JSONArray promotionListJsonArr;


    public PromotionDetailRes(String resStr) throws JSONException {

        super(resStr);

        if (isSuccess()) {
            // The base constructor keeps result only when it is an object, so the raw string is
            // parsed again to reach the array.
            JSONObject objRes = new JSONObject(resStr);

            // Throws when result is not an array, even if the return code was 1.
            promotionListJsonArr = objRes.getJSONArray("result");
            int promoArrLen = promotionListJsonArr.length();
            for (int i = 0; i < promoArrLen; i++) {
                JSONObject data = promotionListJsonArr.getJSONObject(i);

                PromotionDetails promotion = new PromotionDetails();

                // optString gives "" for missing keys, so these three fields are set to a string
                // even for sparse entries.
                promotion.id = data.optString("id");
                promotion.name = data.optString("name");
                promotion.image = data.optString("image");

                if (data.has("condition") && data.get("condition") instanceof JSONArray) {
                    JSONArray conditionArray = data.getJSONArray("condition");

                    if (conditionArray.length() > 0) {
                        // Only the first condition is used; any others in the array are ignored.
                        JSONObject condition = conditionArray.getJSONObject(0);
                        LuckyWheel luckyWheel = null;
                        // Example: the id "lucky_round_01" gets a wheel with its background image
                        // and status, while "promo_lucky_round" does not, because only the prefix
                        // counts.
                        if (promotion.id != null && promotion.id.startsWith("lucky_round")) {
                            luckyWheel = new LuckyWheel();
                            luckyWheel.background = condition.optString("image");
                            luckyWheel.status = condition.optInt("status");
                        }

                        // Created even when the condition has no "params" object, so every mapped
                        // condition gets a params instance.
                        FbConditionParam params = new FbConditionParam();

                        if (condition.has("params") && condition.get("params") instanceof JSONObject) {
                            JSONObject paramObject = condition.getJSONObject("params");
                            if (paramObject != null) {
                                // Read only when the entry is a lucky round, because luckyWheel is
                                // null otherwise.
                                if (paramObject.has("luckyRoundCount")) {
                                    if (luckyWheel != null) {
                                        luckyWheel.luckyRoundCount = paramObject.optInt("luckyRoundCount");
                                    }
                                }
                                if (paramObject.has("link"))
                                    params.link = paramObject.getString("link");

                                if (paramObject.has("invite_title"))
                                    params.inviteTitle = paramObject.getString("invite_title");

                                if (paramObject.has("invite_message"))
                                    params.inviteMessage = paramObject.getString("invite_message");

                                if (paramObject.has("share_title"))
                                    params.shareTitle = paramObject.getString("share_title");

                                if (paramObject.has("APKLink"))
                                    params.APKLink = paramObject.getString("APKLink");

                                if (paramObject.has("utmSource"))
                                    params.utmSource = paramObject.getString("utmSource");

                                if (paramObject.has("gameId"))
                                    params.gameId = paramObject.getString("gameId");

                                if (paramObject.has("appIdAndroid"))
                                    params.appIdAndroid = paramObject.getString("appIdAndroid");

                                if (paramObject.has("GPId"))
                                    params.GPId = paramObject.getString("GPId");

                                // The hot and new flags are read with getInt, so a non-numeric
                                // value throws and fails the whole list.
                                if (paramObject.has("hot"))
                                    params.isHot = paramObject.getInt("hot");

                                if (paramObject.has("new"))
                                    params.isNew = paramObject.getInt("new");

                                // Lucky wheel item
                                if (paramObject.has("listGift") && paramObject.get("listGift") instanceof JSONArray) {
                                    // Each gift must have id, image, name and description.
                                    // getString throws on a missing key, which fails the entire
                                    // response, not just that gift.
                                    List<LuckyItemRes> luckyItemResList = new ArrayList<>();
                                    JSONArray giftArr = paramObject.getJSONArray("listGift");
                                    int length = giftArr.length();
                                    for (int g = 0; g < length; g++) {
                                        JSONObject dataItem = giftArr.getJSONObject(g);

                                        LuckyItemRes item = new LuckyItemRes();
                                        item.id = dataItem.getString("id");
                                        item.image = dataItem.getString("image");
                                        item.name = dataItem.getString("name");
                                        item.description = dataItem.getString("description");

                                        luckyItemResList.add(item);

                                    }

                                    // The wheel reaches params only here. A lucky round entry
                                    // without listGift therefore has its parsed background, status
                                    // and round count dropped.
                                    if (luckyWheel != null) {
                                        luckyWheel.luckyItemResList = luckyItemResList;
                                        params.luckyWheel = luckyWheel;
                                    }

                                }
                            }
                        }


                        PromotionCondition conditions = new PromotionCondition();
                        conditions.fbConditionParam = params;
                        // The id, handler and status are required for the first condition; a
                        // missing one throws.
                        conditions.id = condition.getString("id");
                        conditions.handler = condition.getString("handler");
                        conditions.status = condition.getInt("status");

                        promotion.promotionCondition = conditions;

                    }

                }

                if (data.has("description") && data.get("description") instanceof JSONObject) {

                    JSONObject desObject = data.getJSONObject("description");

                    PromotionDescription promotionDescription = new PromotionDescription();
                    // The text is required whenever description is an object, while the image list
                    // is optional and stays unassigned unless "image" is an array.
                    promotionDescription.text = desObject.getString("text");
                    if (desObject.has("image") && desObject.get("image") instanceof JSONArray) {
                        List<String> arrImages = new ArrayList<>();

                        JSONArray arrImagesJson = desObject.getJSONArray("image");

                        for (int j = 0; j < arrImagesJson.length(); j++) {
                            String imageItem = arrImagesJson.getString(j);
                            arrImages.add(imageItem);
                        }
                        promotionDescription.imageList = arrImages;
                    }

                    promotion.promotionDescription = promotionDescription;

                }


                // Every entry is added, even without a condition or description, in which case
                // those fields stay unassigned.
                promotionList.add(promotion);
            }
        }

    }


    public List<PromotionDetails> getPromotionList() {
        return promotionList;
    }

    public JSONArray getPromotionListJsonArr() {
        return promotionListJsonArr;
    }
}
