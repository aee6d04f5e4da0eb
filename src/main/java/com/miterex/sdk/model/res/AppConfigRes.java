/*
 * Parses the app configuration response and applies it at once. The parsed values are kept for the
 * getters. The SDK payment flag is switched on or off, and the Google project id, banner and help
 * links are written to shared preferences. It may also create a Google Analytics tracker and
 * initialise OneSignal. Both constructors pass through the base parser first and then run
 * setValue: the first reads the envelope's result object, while the offline variant reads the
 * whole string as an already-saved config object.
 */
package com.miterex.sdk.model.res;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRes extends MiteRexRes {

    /**
     * Assigned only when the server sends an object. Its presence is also what turns payment on in
     * the SDK singleton.
     */
    private JSONObject paymentGate;
    private String gameId;
    private String facebookAppID;
    private String currency;
    private String fanPage;
    private String oneSignalAppId;
    private String googleProjectId;
    private String GATrackingId;

    private int minTransferCoin;
    private int minTransferMoney;

    private String maintenance;

    /**
     * setValue runs only for return code 1. On failure every field stays null or 0 and none of the
     * preference, payment, analytics or push side effects happen.
     */
    public AppConfigRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            setValue(result);
        }
    }

    /**
     * With lastValueOffline the keys are looked up at the top level of jsonString rather than
     * under "result", and the success check is skipped. The string still goes through the base
     * constructor, so it must be valid JSON either way.
     */
    public AppConfigRes(String jsonString, boolean lastValueOffline) throws JSONException {
        super(jsonString);
        if (lastValueOffline) {
            JSONObject cacheObject = new JSONObject(jsonString);
            setValue(cacheObject);
        } else {
            if (isSuccess()) {
                setValue(result);
            }
        }
        MiteRexSDKDebug.log(this, "AppConfigRes:" + jsonString);
    }


    /**
     * Fields are assigned only when their key is present, but the preference writes and the
     * payment flag run on every call. So a config missing those keys resets the stored state
     * rather than leaving it as it was.
     */
    private void setValue(JSONObject savedObject) throws JSONException {
        // Example: paymentGate set to a JSON object enables payment, while a string, a number or a
        // missing key disables it.
        if (savedObject.has("paymentGate") && savedObject.get("paymentGate") instanceof JSONObject) {
            paymentGate = savedObject.getJSONObject("paymentGate");
            MiteRexSDK.getInstance().setEnablePayment(true);
        } else {
            MiteRexSDK.getInstance().setEnablePayment(false);
        }
        if (savedObject.has("gameId")) {
            gameId = savedObject.getString("gameId");
        }
        if (savedObject.has("facebookAppId")) {
            facebookAppID = savedObject.getString("facebookAppId");
        }
        if (savedObject.has("currency")) {
            currency = savedObject.getString("currency");
        }
        if (savedObject.has("fanPage")) {
            fanPage = savedObject.getString("fanPage");
        }
        if (savedObject.has("oneSignalAppId")) {
            oneSignalAppId = savedObject.getString("oneSignalAppId");
        }
        if (savedObject.has("googleProjectId")) {
            googleProjectId = savedObject.getString("googleProjectId");
        }

        // Written whether or not the key was present, so a config without googleProjectId stores
        // the field's null value.
        CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "google_project_id", googleProjectId);

        if (savedObject.has("minTransferCoin")) {
            // optInt inside the has() check gives 0 for a non-numeric value instead of throwing as
            // getInt would.
            minTransferCoin = savedObject.optInt("minTransferCoin");
        }

        if (savedObject.has("minTransferMoney")) {
            minTransferMoney = savedObject.optInt("minTransferMoney");
        }

        //Banner
        if (savedObject.has("banner") && savedObject.get("banner") instanceof JSONObject) {
            // When banner is absent or not an object the cached entry is overwritten with an empty
            // string, so an earlier banner is not kept.
            CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "banner_info", savedObject.optJSONObject("banner").toString());
        } else {
            CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "banner_info", "");
        }

        //Link
        if (savedObject.has("helperLinks") && savedObject.get("helperLinks") instanceof JSONObject) {
            // Same rule as the banner: an absent helperLinks, or one that is not an object, clears
            // the cached link entry.
            CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "help_link", savedObject.optJSONObject("helperLinks").toString());
        } else {
            CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "help_link", "");
        }

        // The tracker is created and automatic activity reports are enabled only when
        // Utils.isEmpty rejects the id. The returned tracker is not kept.
        if (savedObject.has("GATrackingId")) {
            GATrackingId = savedObject.getString("GATrackingId");
            if (!Utils.isEmpty(GATrackingId)) {
                GoogleAnalytics instance = GoogleAnalytics.getInstance(MiteRexSdkApplication.getMiteRexAppContext());
                instance.newTracker(GATrackingId);
                instance.enableAutoActivityReports(MiteRexSdkApplication.getMiteRexAppContext());
            }

        }

        // Push setup needs both ids from this same config, so missing either one skips OneSignal
        // initialisation.
        if (!Utils.isEmpty(oneSignalAppId) && !Utils.isEmpty(googleProjectId)) {
            OneSignal.init(MiteRexSdkApplication.getMiteRexAppContext(), googleProjectId, oneSignalAppId);
        }

        // Kept as serialized JSON text; a non-object value leaves maintenance null.
        if (savedObject.has("maintenance") && savedObject.get("maintenance") instanceof JSONObject) {
            maintenance = savedObject.getJSONObject("maintenance").toString();
        }

    }

    public String getMaintenance() {
        return maintenance;
    }

    public String getGATrackingId() {
        return GATrackingId;
    }

    public JSONObject getPaymentGate() {
        return paymentGate;
    }


    public String getGameId() {
        return gameId;
    }

    public String getFacebookAppID() {
        return facebookAppID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFanPage() {
        return fanPage;
    }

    public String getOneSignalAppId() {
        return oneSignalAppId;
    }

    public String getGoogleProjectId() {
        return googleProjectId;
    }

    public int getMinTransferCoin() {
        return minTransferCoin;
    }

    public int getMinTransferMoney() {
        return minTransferMoney;
    }

}
