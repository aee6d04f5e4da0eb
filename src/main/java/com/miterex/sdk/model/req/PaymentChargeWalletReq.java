/*
 * Builds the signed payment.chargeWallet query, which spends wallet coins on a package or on a
 * conversion selected by chargeType.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays from the wallet: a game package, or coins converted into the game. The package name is null
 * when no package is bought.
 */
public class PaymentChargeWalletReq extends MiteRexReq {
	private String token;
	private String serverId;
	private String chargeType;
	private String packageName;
	/**
	 * Held as an int, so both the hash and the query use its decimal text; nothing here checks its
	 * range.
	 */
	private int coin;

	public PaymentChargeWalletReq(String token, String serverId, String chargeType, String packageName, int coin) {
		super("payment", "chargeWallet");
		this.token = token;
		this.serverId = serverId;
		this.chargeType = chargeType;
		// Null becomes an empty string, so the query sends packageName with no value.
		this.packageName = packageName == null ? "" : packageName;
		this.coin = coin;
	}

	@Override
	protected String getAuthCode() {
		// The coin count joins the hash as its decimal text, so a coin value of 50 adds _50. The
		// package name and server id are not signed.
		return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token + "_" + chargeType + "_" + coin);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&serverId=%s&chargeType=%s&packageName=%s&coin=%s%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(getAuthCode(), CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(token, CHARSET),
				URLEncoder.encode(serverId, CHARSET),
				URLEncoder.encode(chargeType, CHARSET),
				URLEncoder.encode(packageName, CHARSET),
				URLEncoder.encode(String.valueOf(coin), CHARSET),
				getExtendParam()
		);
	}

}
