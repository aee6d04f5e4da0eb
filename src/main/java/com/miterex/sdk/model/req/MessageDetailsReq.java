/*
 * Requests the details of one message in a category, signing the category and message ids and
 * sending them with the session token plus the shared language and log fields.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageDetailsReq extends MiteRexReq {

	private String token;
	private String categoryId;
	private String messageId;

	public MessageDetailsReq(String token, String categoryId, String messageId) {
		super("message", "detail");
		this.token = token;
		this.categoryId = categoryId;
		this.messageId = messageId;
	}

	@Override
	protected String getAuthCode() {
		// The token travels in the query but is left out of the signature, so only the category
		// and message ids bind the auth code.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + categoryId + "_" + messageId);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&categoryId=%s&messageId=%s&token=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(categoryId, CHARSET),
				URLEncoder.encode(messageId, CHARSET),
				URLEncoder.encode(token, CHARSET),
				getExtendParam()
		);
	}

}
