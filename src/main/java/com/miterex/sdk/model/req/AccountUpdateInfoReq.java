/*
 * Builds the signed account.update query in one of two shapes, chosen by which constructor was
 * used. The channel form sends utmSource, and the profile form sends birth date, name, email,
 * address and phone. Both forms sign only the token.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Updates either the channel (utm source) of the account or its profile.
 */
public class AccountUpdateInfoReq extends MiteRexReq {
	private String token;
	private String utmSource;
	private String dob;
	private String name;
	private String email;
	private String address;
	private String phone;

	/**
	 * Leaves every profile field null, so getQuery takes the utmSource branch as long as utmSource
	 * is not null.
	 */
	public AccountUpdateInfoReq(String token, String utmSource) {
		super("account", "update");
		this.token = token;
		this.utmSource = utmSource;
	}

	/**
	 * Leaves utmSource null, which selects the profile branch of getQuery. Each profile value must
	 * be non-null, because URLEncoder.encode throws on null.
	 */
	public AccountUpdateInfoReq(String token, String dob, String name, String email, String address, String phone) {
		super("account", "update");
		this.token = token;
		this.dob = dob;
		this.name = name;
		this.email = email;
		this.address = address;
		this.phone = phone;
	}

	@Override
	protected String getAuthCode() {
		// Only the type, method, secret, app id and token go into the hash, so changing profile
		// values does not change the auth code.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return utmSource != null ? String.format("do=%s&authCode=%s&appId=%s&token=%s&utmSource=%s%s",
					URLEncoder.encode(type + "." + method, CHARSET),
					URLEncoder.encode(getAuthCode(), CHARSET),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
					URLEncoder.encode(token, CHARSET),
					URLEncoder.encode(utmSource, CHARSET),
					getExtendParam()) :
				String.format("do=%s&authCode=%s&appId=%s&token=%s&dob=%s&name=%s&email=%s&address=%s&phone=%s%s",
					URLEncoder.encode(type + "." + method, CHARSET),
					URLEncoder.encode(getAuthCode(), CHARSET),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
					URLEncoder.encode(token, CHARSET),
					URLEncoder.encode(dob, CHARSET),
					URLEncoder.encode(name, CHARSET),
					URLEncoder.encode(email, CHARSET),
					URLEncoder.encode(address, CHARSET),
					URLEncoder.encode(phone, CHARSET),
					getExtendParam());
	}

}
