/*
 * Fetches a page of claim history for one promotion, with page number and page size sent as
 * decimal strings.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionHistoryReq extends MiteRexReq {
	private String token;
	private String promotionId;
	private int page;
	private int limit;

	public PromotionHistoryReq(String token, String promotionId, int page, int limit) {
		super("promotion", "history");
		this.token = token;
		this.page = page;
		this.limit = limit;
		this.promotionId = promotionId;
	}

	@Override
	protected String getAuthCode() {
		// The signature covers only type, method, secret key and app id, so it is identical for
		// every user, promotion and page.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Example: page 2 and limit 10 yield "page=2&limit=10" just before the language and log
		// fields.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s&page=%s&limit=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(promotionId, CHARSET),
				URLEncoder.encode(String.valueOf(page), CHARSET),
				URLEncoder.encode(String.valueOf(limit), CHARSET),
				getExtendParam()
				);
	}

}
