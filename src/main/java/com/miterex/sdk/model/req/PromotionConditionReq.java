/*
 * Builds the signed promotion.condition query for one promotion and condition of a token's user,
 * and carries extraData as URL-encoded JSON text.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fulfils a condition of a promotion; the extra data is a JSON text that the condition reads.
 */
public class PromotionConditionReq extends MiteRexReq {
	private String promotionId;
	private String conditionId;
	private String token;
	private String extraData;

	public PromotionConditionReq(String promotionId, String conditionId, String token, String extraData) {
		super("promotion", "condition");
		this.promotionId = promotionId;
		this.conditionId = conditionId;
		this.token = token;
		this.extraData = extraData;
	}

	@Override
	protected String getAuthCode() {
		// The hash order is promotion id, condition id, then token, unlike the query, where the
		// token comes first. Changing this order changes the auth code.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + promotionId + "_" + conditionId + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// extraData is encoded but not signed. Like every field here, it must be non-null for
		// URLEncoder.encode.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s&conditionId=%s&extraData=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(promotionId, CHARSET),
				URLEncoder.encode(conditionId, CHARSET),
				URLEncoder.encode(extraData, CHARSET),
				getExtendParam()
		);
	}

}
