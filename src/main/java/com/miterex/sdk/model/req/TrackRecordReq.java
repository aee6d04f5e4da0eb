/*
 * Sends a tracking log entry made of a record kind, an action name and a data payload.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrackRecordReq extends MiteRexReq {

	private String typeRecord;
	private String actionName;
	private String data;

	public TrackRecordReq(String typeRecord, String actionName, String data) {
		super("log", "record");
		this.typeRecord = typeRecord;
		this.actionName = actionName;
		this.data = data;
	}

	@Override
	protected String getAuthCode() {
		// Returns an empty string, and getQuery sends no authCode parameter at all.
		return "";
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The device id comes from DeviceInfoHelper rather than the config, and no language or log
		// fields are appended; each value is encoded separately, so '&' or '=' inside data stay
		// part of its value.
		return String.format("do=%s&type=%s&action=%s&appId=%s&deviceId=%s&data=%s",
				URLEncoder.encode(type + "." + method, CHARSET),
				URLEncoder.encode(typeRecord, CHARSET),
				URLEncoder.encode(actionName, CHARSET),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
				URLEncoder.encode(DeviceInfoHelper.getDeviceId(), CHARSET),
				URLEncoder.encode(data, CHARSET)
				);
	}

}
