/*
 * Holds a static reference to the Application for the SDK's context lookups, along with a Handler
 * on the main looper. At startup it sets the SDK to non-debug mode and initializes the Facebook
 * SDK again from an app id cached in shared preferences, if one was saved earlier.
 */
package com.miterex.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

/**
 * 
 *	MiteRexSDK Application
 *
 */
public class MiteRexSdkApplication extends Application{
	/**
	 * Created when the class loads and bound to the main looper, so work posted to it runs on the
	 * UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static MiteRexSdkApplication app;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		
		// getMiteRexAppContext returns null until this line runs.
		app = this;

		//cai dat mac dinh la chay o che do release
		MiteRexSDK.getInstance().setDebug(false);

		String facebookAppId = CacheUtils.getSharedPreferenceString(this, "facebook_app_id", null);
		if(!Utils.isEmpty(facebookAppId))
			initFacebookSDK(facebookAppId,false);
	}
	
	/**
	 * Passing cacheID true saves the id, so the next onCreate can initialize Facebook before any
	 * host call.
	 */
	public void initFacebookSDK(String facebookId,boolean cacheID){
		if(cacheID){
			CacheUtils.setSharedPreferenceString(this, "facebook_app_id", facebookId);
		}
		
		//set start Facebook Logging
		FacebookSdk.setApplicationId(facebookId);
		FacebookSdk.sdkInitialize(this);
		AppEventsLogger.activateApp(this);
	}
		
	public static MiteRexSdkApplication getMiteRexAppContext(){
	        return app;
	}
	
	public static Handler getHandler() {
		return handler;
	}
}
