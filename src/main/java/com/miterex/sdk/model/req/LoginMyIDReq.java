/*
 * Builds the query for a username-and-password login, signed by an MD5 auth code from the base
 * class. getQuery URL-encodes each value, fixes getPromotionInfo=1 and appends the shared language
 * and log fields, while toString assembles an unencoded full URL for reading.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginMyIDReq extends MiteRexReq {
	private String userName;
	private String passWord;

	public LoginMyIDReq(String userName, String passWord) {
		super("login", "miterex");
		this.userName = userName;
		this.passWord = passWord;
	}

	@Override
	protected String getAuthCode() {
		// The signature joins type, method, secret key, app id, user name and password with
		// underscores in that order, so the hash depends on every one of them.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + userName + "_" + passWord);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(MiteRexSDKConfig.MITEREX_DOMAIN).append("?")
		.append("do=").append(type).append(".").append(method)
		.append("&authCode=").append(getAuthCode())
		.append("&appId=").append(MiteRexSDKConfig.APP_ID)
		.append("&deviceId=").append(MiteRexSDKConfig.getDeviceID())
		.append("&userName=").append(userName).append("&password=").append(passWord);
		return sb.toString();
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&getPromotionInfo=1%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), CHARSET),
				URLEncoder.encode(userName, CHARSET),
				URLEncoder.encode(passWord, CHARSET),
				getExtendParam()
		);
	}

}
