/*
 * Builds the signed app.config query, which needs no user token and sends the device id from the
 * SDK config instead.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppConfigReq extends MiteRexReq {

	public AppConfigReq() {
		super("app", "config");
	}

	@Override
	protected String getAuthCode() {
		// The hash covers only the type, method, secret and app id, so the device id is sent but
		// not signed.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), CHARSET),
				getExtendParam()
		);
	}

}
