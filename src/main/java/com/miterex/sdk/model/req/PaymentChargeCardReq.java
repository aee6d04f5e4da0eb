/*
 * Builds the signed payment.chargeCard query from the token, server id, card kind, serial, PIN,
 * charge type and package name. getAuthCode hashes only the token and the card's kind, serial and
 * PIN, while getQuery sends every field URL-encoded.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays with a top-up card, given by its kind, serial and PIN. The package name is empty when no
 * package is bought.
 */
public class PaymentChargeCardReq extends MiteRexReq {
	private String token;
	private String serverId;
	private String cardType;
	private String serial;
	private String pin;
	private String chargeType;
	private String packageName;

	public PaymentChargeCardReq(String token, String serverId, String cardType, String serial, String pin, String chargeType, String packageName) {
		super("payment", "chargeCard");
		this.token = token;
		this.serverId = serverId;
		this.cardType = cardType;
		this.serial = serial;
		this.pin = pin;
		this.chargeType = chargeType;
		// A null package name becomes an empty string here, so getQuery sends packageName= with no
		// value instead of URLEncoder.encode failing on null. No other field gets this default.
		this.packageName = packageName == null ? "" : packageName;
	}

	@Override
	protected String getAuthCode() {
		// The server id, charge type and package name are sent but are not part of the hash.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token + "_" + cardType + "_" + serial + "_" + pin);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&serverId=%s&cardType=%s&serial=%s&pin=%s&chargeType=%s&packageName=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(serverId, CHARSET),
				URLEncoder.encode(cardType, CHARSET),
				URLEncoder.encode(serial, CHARSET),
				URLEncoder.encode(pin, CHARSET),
				URLEncoder.encode(chargeType, CHARSET),
				URLEncoder.encode(packageName, CHARSET),
				getExtendParam()
		);
	}

}
