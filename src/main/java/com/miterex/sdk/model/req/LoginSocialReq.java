/*
 * Builds the query for a social login that sends an access token, with the social type fixed to
 * "Facebook" by the constructor. getQuery URL-encodes each value and appends getExtendParam's
 * language and log fields, while toString gives an unencoded full URL for reading.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginSocialReq extends MiteRexReq {
	private String accessToken;
	private String socialType;

	public LoginSocialReq(String accessToken) {
		super("login", "social");
		this.accessToken = accessToken;
		this.socialType = "Facebook";
	}

	@Override
	protected String getAuthCode() {
		// Unlike the password login, the signature covers the device id and social type but not
		// the access token, so changing the token leaves the auth code unchanged.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + MiteRexSDKConfig.getDeviceID() + "_" + socialType);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(MiteRexSDKConfig.MITEREX_DOMAIN).append("?")
				.append("do=").append(type).append(".").append(method)
				.append("&authCode=").append(getAuthCode())
				.append("&appId=").append(MiteRexSDKConfig.APP_ID)
				.append("&deviceId=").append(MiteRexSDKConfig.getDeviceID())
				.append("&accessToken=").append(accessToken)
				.append("&type=").append(socialType);
		return sb.toString();
	}


	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&accessToken=%s&type=%s&getPromotionInfo=1%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), CHARSET),
				URLEncoder.encode(accessToken, CHARSET),
				URLEncoder.encode(socialType, CHARSET),
				getExtendParam()
		);
	}

}
