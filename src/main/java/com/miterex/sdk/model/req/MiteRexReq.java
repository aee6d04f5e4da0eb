/*
 * Base for the request types: a subclass supplies type and method, which join as "type.method" in
 * the do parameter, and implements getAuthCode and getQuery. Signing goes through getMd5, which
 * hashes an underscore-joined string to lowercase hex, and getExtendParam supplies the language
 * and device-log parameters that queries append.
 */
package com.miterex.sdk.model.req;

import android.os.Build;
import android.provider.Settings;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiteRexReq {
	protected String type;
	protected String method;

	public static final String CHARSET = "UTF-8";

	public MiteRexReq(String type, String method) {
		this.type = type;
		this.method = method;
	}

	protected String getMd5(String v) {
		// the input holds the secret key and credentials, so it is not logged
		MiteRexSDKDebug.log(this, "getMD5");
		return md5(v);
	}
	
	protected abstract String getAuthCode();

	public abstract String getQuery() throws UnsupportedEncodingException;

	private String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes() uses the platform default charset, not CHARSET.
			digest.update(s.getBytes());
			byte[] digitsString = digest.digest();
			// Each of the 16 MD5 bytes becomes two hex digits, giving 32 characters.
			StringBuilder sb = new StringBuilder(digitsString.length << 1);

			// lowercase hex encoding of the digest
			for (int i = 0, len = digitsString.length; i < len; i++) {
				// Example: byte 0xA3 yields 'a' from the high nibble and '3' from the low nibble.
				sb.append(Character.forDigit((digitsString[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(digitsString[i] & 0x0f, 16));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reached only when MD5 is unavailable; callers then get a null auth code.
		return null;
	}

	protected String getLogParam(){
		String log = "";
	    try {
			JSONObject jsonLog = new JSONObject();
			jsonLog.put("OSType", "Android");
			jsonLog.put("OSVersion", Build.VERSION.RELEASE);
			jsonLog.put("channel", AppUtils.getChannel());
			jsonLog.put("GameVersion", AppUtils.getAppCodeVersion());
			jsonLog.put("utmMedium", AppUtils.getInstallUserSource());
			jsonLog.put("utmCampaign", AppUtils.getInstallSourceCampaign());
			jsonLog.put("uniqueDevice", Settings.Secure.getString(MiteRexSdkApplication.getMiteRexAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));

			log = jsonLog.toString();
		} catch (JSONException e) {
			MiteRexSDKDebug.error(this, "Could not log param error:" +e.getMessage());
		}
	    return log;
	}

	protected String getExtendParam(){
		try {
			// Stored "my_MM", which is also the default, becomes "my"; other values pass through
			// unchanged, and debug mode forces "en".
			String languageId = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "language_id", "my_MM");
			if(languageId.equals("my_MM")){
				languageId = "my";
			}else if(languageId.equals("en")){
				languageId = "en";
			}

			if(MiteRexSDK.getInstance().isEnableDebug()){
				languageId = "en";
			}


			// The result begins with '&' so subclasses append it straight after their last
			// parameter; on an encoding failure it is "" and the query lacks both fields.
			return String.format("&language=%s&log=%s", URLEncoder.encode(languageId, CHARSET), URLEncoder.encode(getLogParam(), CHARSET));
		} catch (UnsupportedEncodingException e) {
			MiteRexSDKDebug.error(this, "Could not encode log param with exception:" +e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	public String getDomain(){
		// An empty configured domain falls back to the production URL.
		return Utils.isEmpty(MiteRexSDKConfig.MITEREX_DOMAIN) ? ProductFlavors.PRODUCTION.getUrl() : MiteRexSDKConfig.MITEREX_DOMAIN;
	}
}
