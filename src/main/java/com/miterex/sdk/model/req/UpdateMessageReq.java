/*
 * Marks messages as read by sending a JSON message object with the session token, with getStatus=1
 * fixed in the query and the shared language and log fields appended.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdateMessageReq extends MiteRexReq {
	private String token;
	private JSONObject jsonMessage;

	public UpdateMessageReq(String token, JSONObject jsonMessage) {
		super("message", "read");
		this.token = token;
		this.jsonMessage = jsonMessage;
	}

	@Override
	protected String getAuthCode() {
		// Concatenation embeds jsonMessage's toString text, the same serialization getQuery sends
		// as message, so the signature covers the whole message.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + jsonMessage);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&message=%s&getStatus=1%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(jsonMessage.toString(), CHARSET),
				getExtendParam()
		);
	}

}
