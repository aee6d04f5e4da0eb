package com.miterex.sdk.internal;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.model.req.TrackRecordReq;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;

import org.json.JSONObject;

/**
 * Sends the SDK's tracking events and finds how the game was installed.
 */
public class LogTrackManager {
    private static LogTrackManager instance;

    public static LogTrackManager getInstance() {
        if (instance == null)
            instance = new LogTrackManager();
        return instance;
    }

    /**
     * Sends the event with the current channel in the background.
     */
    public void logEvent(final String eventName) {
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                try {
                    TrackRecordReq req = new TrackRecordReq("event", eventName, AppUtils.getChannel());
                    NetworkManager.getInstance().syncReq(req);
                } catch (Exception exp) {
                    MiteRexSDKDebug.logMessage(exp.getMessage());
                }
            }
        });
    }

    /**
     * When no install source is stored yet and the tracking file of this game holds an action, the
     * game was installed from a tracked link: install source 3333.
     */
    public void trackInstallSource() {
        try {
            if (AppUtils.getInstallSource() == Constant.CURRENT_UTM_SOURCE.UNKNOWN) {
                JSONObject data = ExternalStorageHelper.getInstance().init(MiteRexSdkApplication.getMiteRexAppContext())
                        .getData(AppUtils.getPackageName());
                if (data != null && data.has("action")) {
                    AppUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.TRACK_LOG);
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }
}
