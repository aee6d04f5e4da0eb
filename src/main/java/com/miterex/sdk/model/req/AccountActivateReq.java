/*
 * Builds the signed query that activates an account with a token and a new password. getAuthCode
 * hashes the fields with the app's secret, and getQuery URL-encodes them together with that hash.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountActivateReq extends MiteRexReq {
	private String token;
	private String password;

	public AccountActivateReq(String token, String password) {
		super("account", "active");
		this.token = token;
		this.password = password;
	}

	@Override
	protected String getAuthCode() {
		// The hash input joins its parts with underscores, for example
		// account_active_<secret>_<appId>_<token>_<password>, so the password is signed as well as
		// sent.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token + "_" + password);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&password=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(password, CHARSET),
				getExtendParam()
		);
	}

}
