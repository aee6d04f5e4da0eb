/*
 * Builds the message.category query, which sends the token with a fixed getList=1 flag and
 * whatever getExtendParam appends.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CategoryReq extends MiteRexReq {
	private String token;
		
	public CategoryReq(String token) {
		super("message", "category");
		this.token = token;
	}
	
	@Override
	protected String getAuthCode() {
		// Hashes "message_category_" followed by the secret key and app ID joined by "_"; the
		// token is sent but not part of the signed string.
		return getMd5(type+"_"+method+"_"+MiteRexSDKConfig.SECRET_KEY+"_"+MiteRexSDKConfig.APP_ID);
	}
	
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&getList=1%s", 
				URLEncoder.encode(type+"."+method, "UTF-8"),
				URLEncoder.encode(getAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				getExtendParam());
	}
}
