/*
 * Reacts to an install-referrer broadcast. Unless the channel is fixed, it reads utm_source,
 * utm_medium and utm_campaign from the referrer query and stores them through AppUtils as the
 * install source, user source, campaign and cached source. All of this runs inside a callback
 * given to AppUtils.runCallbackInBackground, and any exception is only logged.
 */
package com.miterex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.util.Map;

/**
 * 
 *	get the google referrer
 *
 */
public class InstallListener extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, final Intent intent) {
		AppUtils.runCallbackInBackground(new Callback(){
			@Override
            public void call() {
				try{
					// A fixed channel wins: the referrer is not read and earlier stored values
					// stay untouched.
					if(AppUtils.isFixedChannel()){				
						MiteRexSDKDebug.logMessage("channel fixed = true");
					}else{
						// An intent without extras throws here, and the catch below logs it.
						String referrer = intent.getExtras().getString("referrer");
						if(!Utils.isEmpty(referrer)){
							MiteRexSDKDebug.logMessage("Referrer : "+referrer);
							
							Map<String, String> params = Utils.getHashMapFromQuery(referrer);
							String utmSource = params.get("utm_source");
							String utmMedium = params.get("utm_medium");
							String utmCampaign = params.get("utm_campaign");
							
							// A source such as "(not set)" is dropped because its lowercase form
							// contains "not set". Medium and campaign are passed on unchecked and
							// may be null.
							if(!Utils.isEmpty(utmSource) && !utmSource.toLowerCase().contains("not set")){					
								MiteRexSDKDebug.logMessage("google : "+utmSource);
								
								//find the channel hit referrer
								AppUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY);
								AppUtils.setInstallUserSource(utmMedium);
								AppUtils.setInstallSourceCampaign(utmCampaign);					
								AppUtils.cacheUtmSource(utmSource);
							}
						}
					}
				}catch(Exception exp){
					MiteRexSDKDebug.logMessage(exp.getMessage());
				}
            }
        });
	}

}
