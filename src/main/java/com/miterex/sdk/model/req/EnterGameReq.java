/*
 * Builds an unsigned log.enterGame query that reports which character entered which server,
 * together with channel, device, SDK, game and OS details. Server, channel and device ID are fixed
 * when the request is constructed, while the user name is read from SDKInfoManager when getQuery
 * runs.
 */
package com.miterex.sdk.model.req;

import android.os.Build;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;
import com.miterex.sdk.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterGameReq extends MiteRexReq {
	private String character;
	private String serverId;
	private String channel;
	private String deviceId;

    public EnterGameReq(String character) {
		super("log", "enterGame");
		this.character = character;
		this.serverId = MiteRexSDK.getInstance().getServerID();
        this.channel = AppUtils.getChannel();
        this.deviceId = DeviceInfoHelper.getDeviceId();
	}
	
	@Override
	protected String getAuthCode() {
		// No auth code is used: getQuery sends no authCode parameter and no getExtendParam suffix.
		return null;
	}
	
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Every value passes through URLEncoder.encode, which throws on null, so all captured
		// fields and the stored user ID must be non-null; SDKVersion is always "3" and osType
		// always "Android".
		return String.format("do=%s&appId=%s&userName=%s&character=%s&serverId=%s&channel=%s&deviceId=%s&SDKVersion=%s&GameVersion=%s&gamePackageName=%s&osType=%s&osVersion=%s", 
				URLEncoder.encode(type+"."+method, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(SDKInfoManager.getInstance().getMyID(), "UTF-8"),
				URLEncoder.encode(character, "UTF-8"),
				URLEncoder.encode(serverId, "UTF-8"),
                URLEncoder.encode(channel, "UTF-8"),
                URLEncoder.encode(deviceId, "UTF-8"),
                URLEncoder.encode("3", "UTF-8"),
                URLEncoder.encode(AppUtils.getAppVersion(), "UTF-8"),
                URLEncoder.encode(AppUtils.getPackageName(), "UTF-8"),
                URLEncoder.encode("Android", "UTF-8"),
                URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
	}
}
