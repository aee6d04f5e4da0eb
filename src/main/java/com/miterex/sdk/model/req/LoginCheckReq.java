/*
 * Builds the signed login.check query, which validates a token and always asks for app and
 * promotion info, with getInfo chosen by the caller. toString gives a readable full URL of the
 * same call.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginCheckReq extends MiteRexReq {
	private String token;
	private int getInfo;
	
	public LoginCheckReq(String token, int getInfo) {
		super("login", "check");
		this.token = token;
		this.getInfo = getInfo;
	}

	@Override
	protected String getAuthCode() {
		// Unlike CategoryReq, the token is part of the signed string here.
		return getMd5(type+"_"+method+"_"+MiteRexSDKConfig.SECRET_KEY+"_"+MiteRexSDKConfig.APP_ID + "_"+ token);
	}
	
	@Override
	public String toString() {
		// Values here are not URL-encoded, and the getAppInfo, getPromotionInfo and extension
		// parts are left out, so this string is not the query that getQuery sends.
		return MiteRexSDKConfig.MITEREX_DOMAIN
				+ "?do=" + type
				+ "." + method 
    			+ "&authCode=" + getAuthCode()
    			+ "&appId=" + MiteRexSDKConfig.APP_ID				
    			+ "&deviceId=" + MiteRexSDKConfig.getDeviceID() 
    			+ "&token=" + token
    			+ "&getInfo=" + getInfo;
	}
	
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// getInfo is inserted through %s without encoding; a value of 1 renders as "1".
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s&getInfo=%s&getAppInfo=1&getPromotionInfo=1%s", 
				URLEncoder.encode(type+"."+method, "UTF-8"),
				URLEncoder.encode(getAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"), 
				URLEncoder.encode(token, "UTF-8"),
				getInfo, getExtendParam());
	}
}
