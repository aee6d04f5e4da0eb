/*
 * Parses the login check response: the user name, the appInfo object with its Facebook app id and
 * Google Analytics tracking id, a phone bill object and the promotion array. Like AppConfigRes, a
 * non-empty tracking id immediately creates a tracker and enables automatic activity reports.
 */
package com.miterex.sdk.model.res;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckRes extends MiteRexRes {

    private String userName;
    private String facebookAppId;
    private String GATrackingId;

    private JSONArray promotionInfo;
    private JSONObject appInfo;
    private JSONObject phoneBill;

    public LoginCheckRes(String jsonString) throws JSONException {
        super(jsonString);
        MiteRexSDKDebug.log(this, "LoginCheckRes:" + jsonString);
        // Gated on the base having found a result object, not on isSuccess. Fields are therefore
        // read even when the return code is not 1.
        if (result != null) {
            if (result.has("userName")) {
                userName = result.getString("userName");
            }
            if (result.has("appInfo")) {
                // When present, appInfo must be an object, or getJSONObject throws.
                appInfo = result.getJSONObject("appInfo");

                if (appInfo.has("facebookAppId")) {
                    facebookAppId = appInfo.getString("facebookAppId");
                }

                if (appInfo.has("GATrackingId")) {
                    GATrackingId = appInfo.getString("GATrackingId");
                    if (!Utils.isEmpty(GATrackingId)) {
                        GoogleAnalytics instance = GoogleAnalytics.getInstance(MiteRexSdkApplication.getMiteRexAppContext());
                        instance.newTracker(GATrackingId);
                        instance.enableAutoActivityReports(MiteRexSdkApplication.getMiteRexAppContext());
                    }
                }


            }

            if (result.has("phoneBill")) {
                // The phone bill is read as text and parsed a second time, so the value must hold
                // JSON text; text that is not a JSON object throws.
                String phoneBillStr = result.getString("phoneBill");
                phoneBill = new JSONObject(phoneBillStr);
            }

            if (result.has("promotion") && result.get("promotion") instanceof JSONArray) {
                promotionInfo = result.getJSONArray("promotion");
            }
        }
    }

    public JSONObject getAppInfo() {
        return appInfo;
    }


    public JSONObject getPhoneBill() {
        return phoneBill;
    }

    /**
     * Only returns the field, yet it declares JSONException, so callers must still handle it.
     */
    public String getGATrackingId() throws JSONException {
        return GATrackingId;
    }

    public JSONArray getPromotionInfo() {
        return promotionInfo;
    }

    public String getUserName() {
        return userName;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }
}
