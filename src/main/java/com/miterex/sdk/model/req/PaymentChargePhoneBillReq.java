/*
 * Builds the signed payment.chargePhoneBill query. The hash covers the token and the phoneBill
 * value, and the query adds the server id, charge type and package name.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays through the bill of the user's phone operator. The package name is empty when no package
 * is bought.
 */
public class PaymentChargePhoneBillReq extends MiteRexReq {
	private String token;
	private String serverId;
	private String phoneBill;
	private String chargeType;
	private String packageName;

	public PaymentChargePhoneBillReq(String token, String serverId, String phoneBill, String chargeType, String packageName) {
		super("payment", "chargePhoneBill");
		this.token = token;
		this.serverId = serverId;
		this.phoneBill = phoneBill;
		this.chargeType = chargeType;
		// Null is stored as an empty string, so the query carries an empty packageName instead of
		// URLEncoder.encode throwing on null. The other fields get no such default and must be
		// non-null.
		this.packageName = packageName == null ? "" : packageName;
	}

	@Override
	protected String getAuthCode() {
		// For example, the hash input is
		// payment_chargePhoneBill_<secret>_<appId>_<token>_<phoneBill>, so the server id and
		// charge type are not signed.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token + "_" + phoneBill);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&serverId=%s&phoneBill=%s&chargeType=%s&packageName=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(serverId, CHARSET),
				URLEncoder.encode(phoneBill, CHARSET),
				URLEncoder.encode(chargeType, CHARSET),
				URLEncoder.encode(packageName, CHARSET),
				getExtendParam()
		);
	}

}
