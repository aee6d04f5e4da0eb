/*
 * Keeps the SDK's persistent session and app settings as string values in an SDKInfoDbHelper key
 * store, and passes promotion-app records to the same helper. One shared instance comes from
 * getInstance. initialize must run before most other calls, because it creates the helper and, on
 * first run, seeds login defaults and a device ID. Typed getters turn the stored strings back into
 * booleans, ints, JSONObject, JSONArray or UserInfo. The UserInfo methods read, change and rewrite
 * the stored user text.
 */
package com.miterex.sdk.internal.storage;

import android.app.Activity;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKInfoManager {
	/**
	 * Key names for the values in the helper's store; every value is saved and read back as a
	 * string.
	 */
	private static final String REWARD_USER_PROMOTION="REWARD_USER_PROMOTION";
	private static final String DEVICE_ID="DEVICE_ID";
	private static final String GUEST_TOKEN="GUEST_TOKEN";
	private static final String UUID="UUID";
	private static final String IS_LOGIN="IS_LOGIN";
	private static final String LOGIN_TYPE="LOGIN_TYPE";
	private static final String MYID="MYID";
	private static final String MYTOKEN="MYTOKEN";
	private static final String USERINFO="USERINFO";
	private static final String LAST_CHECK_LOGIN = "LAST_CHECK_LOGIN";
	private static final String PAYMENT_GATE="PAYMENT_GATE";
	private static final String GAME_ID="GAME_ID";
	private static final String FAN_PAGE = "FAN_PAGE";
	private static final String CURRENCY="CURRENCY";
	private static final String FACEBOOK_APP_ID="FACEBOOK_APP_ID";
	private static final String PHONE_BILL = "PHONE_BILL";
	private static SDKInfoManager instance = null;
	
	/**
	 * Null until initialize runs. Only getUUID, isLogin, getMytoken and storeRewardPromotion check
	 * for null. The try/catch methods log the resulting exception, and the rest throw
	 * NullPointerException if called first.
	 */
	private SDKInfoDbHelper hashTableDbHelper = null;
	
	private SDKInfoManager () {}
	/**
	 * Creates the shared instance lazily; the second null check under the class lock stops two
	 * racing threads from each building one.
	 */
	public static SDKInfoManager getInstance() {
		if (instance == null) {
			synchronized (SDKInfoManager.class) {
				if (instance == null) {
					instance = new SDKInfoManager();
				}
			}
		}
		return instance;
	}
	
	// Initialize 
	public void initialize(Activity activity) {
		// Uses the same class lock as getInstance, so only the first call builds the helper; later
		// calls keep it and ignore their activity argument.
		synchronized (SDKInfoManager.class) {
			if (hashTableDbHelper == null) {
				hashTableDbHelper = new SDKInfoDbHelper(activity);
				// A missing IS_LOGIN value marks a store that has never been seeded.
				if (hashTableDbHelper.get(IS_LOGIN) == null) { // If the first time, set the data in DB to default values
					hashTableDbHelper.set(IS_LOGIN, Boolean.toString(false));
					hashTableDbHelper.set(LOGIN_TYPE, Integer.toString(Constant.LoginType.NONE));
					hashTableDbHelper.set(MYID, "");
					hashTableDbHelper.set(MYTOKEN, "");
					hashTableDbHelper.set(GUEST_TOKEN, "");
					hashTableDbHelper.set(USERINFO, "");
					hashTableDbHelper.set(LAST_CHECK_LOGIN, "0");
				}
				
				// If device ID not set -> Set it
				if (Utils.isEmpty(hashTableDbHelper.get(DEVICE_ID))) {
					// Checked outside the first-run block, so an ID found missing or empty when
					// initialize first runs in a later launch is also regenerated.
					hashTableDbHelper.set(DEVICE_ID, MiteRexSDKConfig.initDeviceID());
				}
			}
		}
	}
	

	/**
	 * Set UUID, only if none is stored yet
	 */
	public void setUUID(String uuid) {
		// Writes only when no UUID is stored, so the first value wins; unlike setDeviceId, later
		// calls cannot replace it.
		if (Utils.isEmpty(hashTableDbHelper.get(UUID))) {
			hashTableDbHelper.set(UUID, uuid);
		}
	}
	
	/**
	 * Get UUID
	 */
	public String getUUID() {
		return hashTableDbHelper != null ? hashTableDbHelper.get(UUID) : null;
	}
	
	/**
	 * Check User has Logined or not
	 */
	public boolean isLogin() {
		// parseBoolean yields false for a missing value or anything other than "true", so an
		// absent helper or key reads as logged out.
		return hashTableDbHelper != null ? Boolean.parseBoolean(hashTableDbHelper.get(IS_LOGIN)) : false;
	}
	
	/**
	 * Set Login Status
	 */
	public void setLogin(boolean isLogined) {
		// Logging in also stamps LAST_CHECK_LOGIN with the current time; logging out leaves the
		// old stamp.
		hashTableDbHelper.set(IS_LOGIN, Boolean.toString(isLogined));
		if(isLogined){
			setLastCheckLogin();
		}
	}
	
	public void setPhoneBillInfo(String info) {
		// Empty input is ignored, so this cannot clear the value; clearUserData is what resets it.
		if (!Utils.isEmpty(info)) {
			hashTableDbHelper.set(PHONE_BILL, info);
		}
	}
	
	public String getPhoneBillInfo() {
		String data = hashTableDbHelper.get(PHONE_BILL);
		// A missing or empty value comes back as "", never null.
		if (Utils.isEmpty(data)) {
			data = "";
		}
		
		return data;
	}
	
	/**
	 * Clear User info
	 */
	public void clearUserData(){
		// Resets the same keys initialize seeds on first run and clears PHONE_BILL, but keeps
		// GUEST_TOKEN, DEVICE_ID, UUID and the stored app config.
		hashTableDbHelper.set(IS_LOGIN, Boolean.toString(false));
		hashTableDbHelper.set(LOGIN_TYPE, Integer.toString(Constant.LoginType.NONE));
		hashTableDbHelper.set(MYID, "");
		hashTableDbHelper.set(MYTOKEN, "");
		hashTableDbHelper.set(USERINFO,"");
		hashTableDbHelper.set(LAST_CHECK_LOGIN,"0");
		hashTableDbHelper.set(PHONE_BILL,"");

	}
	
	/**
	 * Set Guest Token 
	 */
	public void setGuestToken(String token) {
		hashTableDbHelper.set(GUEST_TOKEN, token);
	}

	public int getLoginType() {
		// Throws NumberFormatException if the stored text is not an integer; after initialize it
		// holds at least the NONE default.
		return Integer.parseInt(hashTableDbHelper.get(LOGIN_TYPE));
	}
	
	public void setLoginType(int loginType) {
		hashTableDbHelper.set(LOGIN_TYPE, Integer.toString(loginType));
	}	
	
	public String getMyID() {
		return hashTableDbHelper.get(MYID);
	}

	public void storeAppConfig(AppConfigRes config){
		// A null config writes nothing and leaves the previous settings in place.
		if(config != null){
			hashTableDbHelper.set(GAME_ID, config.getGameId());
			if(config.getPaymentGate()!=null){
				// Stored as text so that getPaymentGate can parse it back; a missing gate is
				// stored as "", which that parse rejects.
				hashTableDbHelper.set(PAYMENT_GATE, config.getPaymentGate().toString());
			}
			else{
				hashTableDbHelper.set(PAYMENT_GATE, "");
			}
			hashTableDbHelper.set(CURRENCY, config.getCurrency());
			hashTableDbHelper.set(FAN_PAGE, config.getFanPage());
		}
	}
	
	public  JSONObject getPaymentGate(){
		JSONObject payment = null;
		try {
			// Any parse failure, including the "" written for a missing gate, is logged and yields
			// null, so callers must handle null.
			payment=new JSONObject(hashTableDbHelper.get(PAYMENT_GATE));
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
		return payment;
	}
	
	public String getCurrency(){
		return hashTableDbHelper.get(CURRENCY) ;
	}
	
	public void storeMyID(String myID) {
		 hashTableDbHelper.set(MYID, myID);
	}
	public void storeGuestToken(String guestToken) {
		 hashTableDbHelper.set(GUEST_TOKEN, guestToken);
	}
	public String getGuestToken() {
		return hashTableDbHelper.get(GUEST_TOKEN);
	}
	
	public void storeMyToken(String myToken) {
		 hashTableDbHelper.set(MYTOKEN, myToken);
	}
	
	public String getFacebookAppId(){
		return hashTableDbHelper.get(FACEBOOK_APP_ID);
	}
	
	public void storeFacebookAppId(String facebookAppId){
		 hashTableDbHelper.set(FACEBOOK_APP_ID, facebookAppId);
	}
	
	public String getMytoken() {
		// Returns "" rather than null before initialize.
		return hashTableDbHelper != null ? hashTableDbHelper.get(MYTOKEN) : "";
	}
	
	public void storeUserInfo(String userInfoStr) {
		 hashTableDbHelper.set(USERINFO, userInfoStr);
	}
	
	public UserInfo getUserInfo() {
		// Builds a fresh UserInfo from the stored text on each call; changes to it are kept only
		// if passed back through storeUserInfo.
		return new UserInfo(hashTableDbHelper.get(USERINFO));
	}
	
	public void setUserActive() {
		try {
			// Read, change, write back: the user text is parsed, marked active and re-serialized.
			// A failure before the write is only logged and leaves the stored text as it was.
			UserInfo userInfo = new UserInfo(hashTableDbHelper.get(USERINFO));
			userInfo.setActive();
			storeUserInfo(userInfo.toString());
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
	}
	
	public boolean isUserActive() {
		boolean isActive = false;
		try {
			UserInfo userInfo = new UserInfo(hashTableDbHelper.get(USERINFO));
			// Any failure to read or parse the user data makes this return false.
			isActive = userInfo.isActive();
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}

		return isActive;
	}
	
	public void setLastCheckLogin(){
		// Seconds since the epoch as an int; for example, a getTime() of 1700000123456 ms becomes
		// 1700000123.
		int currentTS = (int) (new Date().getTime()/1000);
		hashTableDbHelper.set(LAST_CHECK_LOGIN, Integer.toString(currentTS));
	}
	

	/**
	 * @return fanpageURL
	 */
	public String getFanPageUrl(){
		return hashTableDbHelper.get(FAN_PAGE);
	}
	

	/**
	 * Update the stored user info
	 */
	public void updateInfo(String name, String email, String phone, String addr, String dob) {
		try {
			// Same read-change-write pattern as setUserActive; all five fields are replaced by the
			// arguments before the text is saved.
			UserInfo userInfo = new UserInfo(hashTableDbHelper.get(USERINFO));
			userInfo.setEmail(email);
			userInfo.setPhone(phone);
			userInfo.setAddr(addr);
			userInfo.setBirthDay(dob);
			userInfo.setName(name);
			storeUserInfo(userInfo.toString());
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
	}
	
	public void addPromotionApp(PromotionApp appPromotion) {
		// Promotion-app records go through dedicated helper methods rather than the string key
		// store.
		hashTableDbHelper.addPromotionApp(appPromotion);
	}
	
	public void updateStatusPromotion(PromotionApp promotionApp){
		hashTableDbHelper.updateStatusPromotion(promotionApp);
	}
	
	public boolean checkAppExists(String packageName) {
		return hashTableDbHelper.checkAppExists(packageName);
	}
	public void storeRewardPromotion(JSONArray rewardInfo) {
		// Without a helper the call does nothing, and a null array is stored as "".
		if(hashTableDbHelper!= null)
		{
			if(rewardInfo == null){
				hashTableDbHelper.set(REWARD_USER_PROMOTION, "");
			} else {
				hashTableDbHelper.set(REWARD_USER_PROMOTION, rewardInfo.toString());
			}

		}
	}
	
	public JSONArray getRewardPromotionInfo() {
		JSONArray jsonArray = null;
		try {
			// The "" stored for a null array, or no value at all, fails to parse; the exception is
			// logged and null is returned.
			jsonArray = new JSONArray(hashTableDbHelper.get(REWARD_USER_PROMOTION));
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
		return jsonArray;
	}
	public PromotionApp getPromotionAppByPackageName(String packageName) {
		return hashTableDbHelper.getPromotionAppByPackageName(packageName);
	}
	
	public void updateTimeUserClickInstallButton(
			PromotionApp promotionApp) {
		hashTableDbHelper.updateTimeUserClickInstallButton(promotionApp);
		
	}
	
	public String getGameId(){ 
		return hashTableDbHelper.get(GAME_ID);
	}
	
	public String getDeviceID() {
		return hashTableDbHelper.get(DEVICE_ID);
	}
	
	public void setDeviceId(String deviceId) {
		// Overwrites unconditionally, unlike setUUID; LoginGuestReq uses it to replace the ID
		// seeded by initialize.
		hashTableDbHelper.set(DEVICE_ID, deviceId);

	}
}
