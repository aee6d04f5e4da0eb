/*
 * Requests a list of messages for one category, with the caller's sort order and a result limit.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageListReq extends MiteRexReq {
	private String token;
	private String categoryId;
	private String order;
	private int limit;

	public MessageListReq(String token, String categoryId, String order, int limit) {
		super("message", "getList");
		this.categoryId = categoryId;
		this.order = order;
		this.token = token;
		this.limit = limit;
	}

	@Override
	protected String getAuthCode() {
		// Only the category id is signed; token, order and limit are sent without entering the
		// auth code.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + categoryId);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The int limit becomes a string before encoding, so 20 goes out as "limit=20"; a null
		// token, category or order makes URLEncoder.encode throw.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&categoryId=%s&order=%s&limit=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(categoryId, CHARSET),
				URLEncoder.encode(order, CHARSET),
				URLEncoder.encode(String.valueOf(limit), CHARSET),
				getExtendParam()
		);
	}

}
