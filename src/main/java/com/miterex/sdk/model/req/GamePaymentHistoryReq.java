/*
 * Builds the signed payment.history query, which asks for one page of payment records of a given
 * type, with limit as the page size.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GamePaymentHistoryReq extends MiteRexReq{
	
	private String token;
	private String typeRequest;
	private int page;
	private int limit;
	
	public GamePaymentHistoryReq(String token, String typeRequest, int page, int limit) {
		super("payment", "history");
		this.typeRequest= typeRequest;
		this.page= page;
		this.limit= limit;
		this.token = token;
	}
	
	@Override
	protected String getAuthCode() {
		// The signed string ends with type, page and limit; for example, page 2 and limit 10 end
		// it with "_2_10". The token is sent but not signed.
		return getMd5(type+"_"+method+"_"+MiteRexSDKConfig.SECRET_KEY+"_"+MiteRexSDKConfig.APP_ID + "_"+ typeRequest + "_" + page +"_"+limit);
	}
	
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// token and typeRequest must be non-null for URLEncoder.encode; page and limit are turned
		// into strings first, so they cannot be null.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&type=%s&page=%s&limit=%s%s", 
			URLEncoder.encode(type+"."+method, "UTF-8"),
			URLEncoder.encode(getAuthCode(), "UTF-8"),
			URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
			URLEncoder.encode(token, "UTF-8"),
			URLEncoder.encode(typeRequest, "UTF-8"),
			URLEncoder.encode("" + page, "UTF-8"),
			URLEncoder.encode("" + limit, "UTF-8"),
			getExtendParam());
	}

}
