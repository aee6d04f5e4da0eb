/*
 * Claims one promotion for the logged-in user, signing both the promotion id and the session token
 * and sending them with the shared language and log fields.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionClaimReq extends MiteRexReq {

	private String promotionId;
	private String token;

	public PromotionClaimReq(String promotionId, String token) {
		super("promotion", "claim");
		this.promotionId = promotionId;
		this.token = token;
	}

	@Override
	protected String getAuthCode() {
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + promotionId + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Query order (token, then promotionId) is independent of the signature order, which puts
		// promotionId first.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(promotionId, CHARSET),
				getExtendParam()
		);
	}

}
