/*
 * Parses the common response envelope of returnCode, returnMessage, result and params. Subclasses
 * call it first and then read the protected result field. isSuccess treats only return code 1 as
 * success. Whenever result is an object, it also records in preferences whether the server asked
 * for a secret question update.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiteRexRes {

    protected int returnCode;
    protected String returnMessage;
    protected JSONObject result;
    protected JSONObject params;
    protected int isUpdateSecretQA = 0;
    protected String needUpdateInfo;

    /**
     * Leaves returnCode at 0, so isSuccess is false until setSuccess(true) is called.
     */
    public MiteRexRes() {
    }

    public MiteRexRes(String jsonString) throws JSONException {
        MiteRexSDKDebug.log(this, "Receive jsonString:" + jsonString);
        // A missing response is turned into a JSONException with a localized message, so callers
        // handle a single exception type.
        if (jsonString == null) {
            throw new JSONException(MessageStorage.getInstance().getString(R.string.no_response));
        }
        JSONObject objRes = new JSONObject(jsonString);
        // A missing returnCode stays 0, which counts as failure.
        if (objRes.has("returnCode"))
            returnCode = objRes.getInt("returnCode");

        if (objRes.has("returnMessage"))
            returnMessage = objRes.getString("returnMessage");

        // Only an object is kept; an array result leaves this null, which is why
        // PromotionDetailRes parses the string again.
        if (objRes.has("result") && objRes.get("result") instanceof JSONObject) {
            result = objRes.getJSONObject("result");

            if (result.has("isUpdateSecretQA")) {
                isUpdateSecretQA = result.getInt("isUpdateSecretQA");
                // The flag records only that the key exists; isUpdateSecretQA equal to 0 still
                // stores true.
                CacheUtils.setSharedPreferenceBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", true);
            } else {
                CacheUtils.setSharedPreferenceBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false);
            }

            if (result.has("needUpdateInfo") && result.get("needUpdateInfo") instanceof JSONObject) {
                needUpdateInfo = result.getJSONObject("needUpdateInfo").toString();
            }
        }

        // When present, params must be an object, or getJSONObject throws.
        if (objRes.has("params"))
            params = objRes.getJSONObject("params");
    }

    @Override
    public String toString() {
        return "Ret:" + returnCode +
                " message:" + returnMessage +
                " result:" + result +
                " params:" + params;
    }

    public String getNeedUpdateInfo() {
        return needUpdateInfo;
    }

    /**
     * Maps true to 1 and false to 0, matching the test in isSuccess.
     */
    public void setSuccess(boolean isSuccess) {
        returnCode = isSuccess ? 1 : 0;
    }

    public boolean isSuccess() {
        return returnCode == 1;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getIsUpdateSecretQA() {
        return isUpdateSecretQA;
    }
}
