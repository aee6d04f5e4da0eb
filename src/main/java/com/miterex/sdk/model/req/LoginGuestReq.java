/*
 * Builds the signed login.guest query, with or without an existing guest token. The literal string
 * "null" as the token means there is none. In that case getDeviceId makes a new device ID from the
 * stored UUID and a construction-time timestamp and saves it through SDKInfoManager, and the query
 * omits guestToken. getAuthCode, toString and getQuery all go through getDeviceId, so each of them
 * can store that ID.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.storage.SDKInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginGuestReq extends MiteRexReq {
	private String guestToken;
    /**
     * Captured once, so repeated getDeviceId calls within one request produce the same ID.
     */
    private String tempTime;

	public LoginGuestReq(String guestToken) {
		super("login", "guest");
        this.guestToken = guestToken;
        tempTime = Long.toString(System.currentTimeMillis());
	}
	
	@Override
	protected String getAuthCode() {
		// The device ID is signed instead of the guest token; when there is no token, it is the
		// newly built ID.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
                + "_" + MiteRexSDKConfig.APP_ID + "_" + getDeviceId());
	}
	
	@Override
	public String toString() {
		// Compares against the text "null", so a Java null guestToken throws NullPointerException
		// here.
		return !guestToken.equals("null") ? MiteRexSDKConfig.MITEREX_DOMAIN
				+ "?do=" + type
				+ "." + method 
    			+ "&authCode=" + getAuthCode()
    			+ "&appId=" + MiteRexSDKConfig.APP_ID
    			+ "&deviceId=" + getDeviceId()
    			+ "&guestToken=" + guestToken
				: MiteRexSDKConfig.MITEREX_DOMAIN
				+ "?do=" + type
				+ "." + method
				+ "&authCode=" + getAuthCode()
				+ "&appId=" + MiteRexSDKConfig.APP_ID
				+ "&deviceId=" + getDeviceId();
	}

    // Without a guest token, a new device ID is built from the UUID and stored
    private String getDeviceId() {
        String deviceId = "";
        if (!guestToken.equals("null")) {
            deviceId = MiteRexSDKConfig.getDeviceID();
        } else {
            // For example, UUID u1 and tempTime 1700000123456 give "u1-1700000123456". getQuery
            // computes it twice, once for the auth code, and both calls return and store this same
            // value.
            deviceId = String.format("%s-%s", SDKInfoManager.getInstance().getUUID(), tempTime);
            SDKInfoManager.getInstance().setDeviceId("");
            SDKInfoManager.getInstance().setDeviceId(deviceId);
            MiteRexSDKDebug.logMessage(deviceId);
        }
        return deviceId;
    }

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Only the token branch sends guestToken; both branches request promotion info.
		return !guestToken.equals("null") ? String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&guestToken=%s&getPromotionInfo=1%s",
					URLEncoder.encode(type + "." + method, "UTF-8"),
					URLEncoder.encode(getAuthCode(), "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
					URLEncoder.encode(getDeviceId(), "UTF-8"),
					URLEncoder.encode(guestToken, "UTF-8"),
					getExtendParam()) :
                String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&getPromotionInfo=1%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    URLEncoder.encode(getDeviceId(), "UTF-8"),
                    getExtendParam());
	}
}
