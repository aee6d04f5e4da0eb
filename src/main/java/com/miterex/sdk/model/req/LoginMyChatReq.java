/*
 * Builds the signed login.mychat query for email or phone sign-in with a user name and password.
 * The login type picks one of two query layouts, and the phone layout adds the ZIP code.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginMyChatReq extends MiteRexReq {
	/**
	 * Login type values; getQuery tests only for EMAIL.
	 */
	public static final int EMAIL = 1;
	public static final int PHONE = 2;
	private String userName; 
	private String passWord;
	/**
	 * The EMAIL default is always overwritten by the constructor.
	 */
	private int loginType = EMAIL; 
	private String zipCode;
	public LoginMyChatReq(int loginType, String userName, String passWord, String zipCode) {
		super("login", "mychat");
		this.userName = userName;
		this.passWord = passWord;
		this.loginType = loginType;
		this.zipCode = zipCode;
	}
	
	@Override
	protected String getAuthCode() {
		// The signed string joins "login_mychat", the key, app ID, user name and password with
		// "_"; the login type and ZIP code are not included.
		return getMd5(type+"_"+method+"_"+MiteRexSDKConfig.SECRET_KEY+"_"+MiteRexSDKConfig.APP_ID + "_"+ userName + "_" + passWord);
	}
	
	@Override
	public String toString() {
		// Builds an unencoded URL without the type, ZIP code or extension parts, so it differs
		// from what getQuery sends.
		return MiteRexSDKConfig.MITEREX_DOMAIN
				+ "?do=" + type
				+ "." + method 
    			+ "&authCode=" + getAuthCode()
    			+ "&appId=" + MiteRexSDKConfig.APP_ID				
    			+ "&deviceId=" + MiteRexSDKConfig.getDeviceID() 
    			+ "&userName=" + userName
				+ "&password=" + passWord;
	}
	
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Any type other than EMAIL, including PHONE and unknown values, takes the phone layout.
		// There zipCode must be non-null because URLEncoder.encode rejects null; the email layout
		// ignores zipCode.
		return loginType == EMAIL ? String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&type=email&getPromotionInfo=1%s", 
                URLEncoder.encode(type+"."+method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                URLEncoder.encode(userName, "UTF-8"),
                URLEncoder.encode(passWord, "UTF-8"), getExtendParam()) :
                String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&ZIPCode=%s&type=phone&getPromotionInfo=1%s",
                URLEncoder.encode(type+"."+method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                URLEncoder.encode(userName, "UTF-8"),
                URLEncoder.encode(passWord, "UTF-8"),
                URLEncoder.encode(zipCode, "UTF-8"), getExtendParam());

	}
}
