/*
 * Keeps the SDK state in one lazily created instance. It turns host calls and EventBus events into
 * LoginActivity launches, each tagged with an ARG_ flag extra and a Constant.ActionType request
 * code. initialize must come first: it stores the Activity the show methods launch from, registers
 * on the EventBus once, starts the service manager and runs the one-time storage and tracking
 * setup. The host forwards onActivityResult so that login and payment results reach the
 * MiteRexSDKListener. A successful login runs welcomeUser, which may then show a reward dialog and
 * a banner.
 */
package com.miterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.LogTrackManager;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.internal.lazyload.SingleImageLoader;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.event.RefreshMailBoxEvent;
import com.miterex.sdk.model.local.event.ResetMailBoxEvent;
import com.miterex.sdk.model.req.EnterGameReq;
import com.miterex.sdk.model.req.LogoutReq;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.RewradDialog;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *	 handle tasks into single instance
 *
 */
public class MiteRexSDK implements SingleImageLoader.LoadImageListener{
	public static final String TAG = "MiteRexSDK";
	
	/**
	 * Created on the first getInstance call and never cleared in this class, so its fields outlive
	 * any one Activity.
	 */
	private static MiteRexSDK instance;
	/**
	 * Once true, later initialize calls skip initSDK but still replace the activity and start the
	 * service manager again.
	 */
	private boolean isInitialized = false;
	private boolean enableDebug = false;
	//active platform function level
	private boolean enablePayment = true;
	/**
	 * Of the four feature flags, only enablePayment is checked inside this class, in
	 * showPaymentWithPackageID. The others are only returned by the allowShow getters.
	 */
	private boolean enablePromotion = true;
	private boolean enableNews = true;
	private boolean enableSetting = true; //safe info
	/**
	 * Built in initSDK as language-country, for example "en-US" for an English, United States
	 * default locale. It is null before initialize.
	 */
	private String nativeLanguage;
	
	/**
	 * Set by each initialize call. Every show and notification method launches from it, and
	 * setServerID and getServerID use it as their preferences context, so all of them need
	 * initialize to have run.
	 */
	private Activity activity;
	private MiteRexSDKListener listener;
	/**
	 * onDestroy clears this flag, so an initialize call after onDestroy registers on the EventBus
	 * again.
	 */
	private boolean checkEventBusRegistered = false; //use to register eventbus only 1 time 
	/**
	 * Kept so that onDestroy can dismiss the banner that was shown after login.
	 */
	private BannerDialog bannerDialog = null;
	
	public static MiteRexSDK getInstance(){
		if(instance == null)
			instance = new MiteRexSDK();
		return instance;		
	}
	
	/**
	 * Returns true whenever it returns normally, because isInitialized is set before the return.
	 */
	public boolean initialize(Activity activ){		
		Log.i(TAG,"initialize SDK");
		this.activity = activ;
		 			
		//activate eventbus
		if(!checkEventBusRegistered){
			EventBus.getInstance().register(this);
			checkEventBusRegistered = true;
		}
				
		//create service if not exist 
		MiteRexServiceManager.getInstance().initialize();
    			
		if(!isInitialized){
			initSDK();
			isInitialized = true;		
		}	
		
		return isInitialized;
	}
	
	private void initSDK() {		
		//this should be called first
		MessageStorage.getInstance().initialize(this.activity);
		SDKInfoManager.getInstance().initialize(this.activity);
		nativeLanguage = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
				
		// Logged only on the first initialize of this instance. onDestroy does not reset
		// isInitialized, so a later initialize does not log app_start again.
		LogTrackManager.getInstance().logEvent("app_start");
		//get the installation source of this game
		LogTrackManager.getInstance().trackInstallSource();
	}		
	
	/**
	 * Returns null before initialize. checkRewardPromotion checks for this before it builds its
	 * dialog.
	 */
	public Activity getInitActivity(){
		return this.activity;
	}
	
	@Subscribe
	public void onEvent(BaseEvent obj){
		// Event types not listed here are ignored. The two notification types are cast to
		// their own event classes, so the type code must match the class.
		switch(obj.getEventType()){
			case Constant.EVENT.EVENT_ACCOUNT:
				showAccount();
			    break;
			case Constant.EVENT.EVENT_PROMOTION:
				showPromotion();
			    break;
			case Constant.EVENT.EVENT_COIN:
				showCoin();
			    break;
			case Constant.EVENT.EVENT_SETTINGS:
				showSettings();
			    break;
			case Constant.EVENT.EVENT_NEWS:
				showNews();
			    break;
			case Constant.EVENT.EVENT_MAIL_BOX:
				showMailBox();
			    break;
			case Constant.EVENT.EVENT_INFORMATION:
				showInformation();
			    break;
			case Constant.EVENT.EVENT_UPDATE_SECRET_QUESTION:
				showUpdateSecretQuestion();
			    break;
			case Constant.EVENT.EVENT_UPDATE_USER_INFO:
				showUpdateUserInfo();
			    break;
			case Constant.EVENT.EVENT_ACTIVE_ACCOUNT:
				showActiveAccount();
			    break;
			case Constant.EVENT.EVENT_OPEN_MAIL_NOTIFICATION:
				// The data is split on "/" and fields 1 and 2 become the category and message id.
				// For example, "x/7/42" gives category "7" and id "42"; field 0 is unused.
				String[] data = ((OpenMailNotificationEvent) obj).getData().split("/");
				openMailNotification(data[1],data[2]);
			    break;
			case Constant.EVENT.EVENT_OPEN_PROMOTION_NOTIFICATION:
				String promotionId = ((NotifyPromotionEvent) obj).getPromotionId();
				openPromotionNotification(promotionId);
			    break;
		}
	}
	
	/**
	 * When Utils.isEmpty reports the id as empty, nothing is launched and the notification is
	 * dropped without a log beyond the tag line.
	 */
	private void openPromotionNotification(String promotionId) {
		Log.i(TAG,"openPromotionNotification");
		if(!Utils.isEmpty(promotionId)){			
			// The boolean extra tells LoginActivity which screen to open. The request code is the
			// value that onActivityResult switches on.
			Intent intent = new Intent(activity,LoginActivity.class);
			intent.putExtra("ARG_OPEN_PROMOTION_NOTIFICATION",true);
			intent.putExtra("PROMOTION_ID",promotionId);
			activity.startActivityForResult(intent, Constant.ActionType.PROMOTION_NOTIFICATION);
		}
	}
	
	private void openMailNotification(String category,String id) {
		Log.i(TAG,"openMailNotification");
			// Both the category and the id must be non-empty, or no screen opens.
			if(!Utils.isEmpty(category) && !Utils.isEmpty(id)){			
				Intent intent = new Intent(activity,LoginActivity.class);
				intent.putExtra("ARG_OPEN_MAIL_NOTIFICATION",true);
				intent.putExtra("CATE_ID",category);
				intent.putExtra("MESSAGE_ID",id);
				activity.startActivityForResult(intent, Constant.ActionType.MAIL_NOTIFICATION);
			}
	}
	
	private void showActiveAccount() {
		Log.i(TAG,"showActiveAccount");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("ARG_ACTIVE_ACCOUNT",true);
		activity.startActivityForResult(intent, Constant.ActionType.ACTIVE_ACCOUNT);
	}
	
	private void showUpdateUserInfo() {
		Log.i(TAG,"showUpdateUserInfo");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("ARG_USER_INFO",true);
		activity.startActivityForResult(intent, Constant.ActionType.UPDATE_USER_INFO);
	}
	
	private void showUpdateSecretQuestion() {
		Log.i(TAG,"showUpdateSecretQuestion");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("ARG_SECRET_QUESTION",true);
		activity.startActivityForResult(intent, Constant.ActionType.UPDATE_SECRET_QUESTION);
	}
	
	private void showInformation() {
		Log.i(TAG,"showInformation");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("ARG_SHOW_INFORMATION",true);
		activity.startActivityForResult(intent, Constant.ActionType.INFORMATION);
	}

	private void showMailBox() {
		Log.i(TAG,"showMailBox");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("ARG_SHOW_MAIL_BOX",true);
		activity.startActivityForResult(intent, Constant.ActionType.MAIL_BOX);
	}

	private void showPromotion() {
		Log.i(TAG,"showPromotion");
		Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("ARG_SHOW_PROMOTION",true);
		activity.startActivityForResult(intent, Constant.ActionType.PROMOTION);
	}

	private void showCoin() {
		Log.i(TAG,"showCoin");
		Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("ARG_SHOW_COIN",true);
		activity.startActivityForResult(intent, Constant.ActionType.COIN);
	}
	
	private void showAccount() {
		Log.i(TAG,"showAccount");
		Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("ARG_SHOW_ACCOUNT",true);
		activity.startActivityForResult(intent, Constant.ActionType.ACCOUNT);
	}

	/**
	 * News is the only event that opens a dialog on the stored activity instead of starting
	 * LoginActivity, so it produces no activity result.
	 */
	private void showNews() {
		Log.i(TAG,"showNews");
		WebViewDialog webViewDialog = new WebViewDialog(activity); 
		webViewDialog.show();
	}

	private void showSettings() {
		Log.i(TAG,"showSettings");		
		Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("ARG_SHOW_SETTINGS",true);
		activity.startActivityForResult(intent, Constant.ActionType.SETTING);
	}
	
	public void setMiteRexSDKListener(MiteRexSDKListener listener){
		this.listener = listener;
	}
	
	/**
	 * Launches from the Activity passed in, not the stored one, so the LOGIN result returns to
	 * whichever Activity called this.
	 */
	public void login(Activity activ){
		Log.i(TAG,"login");
		Intent intent = new Intent(activ,LoginActivity.class);
        intent.putExtra("ARG_CHECK_LOGIN", true);
		activ.startActivityForResult(intent, Constant.ActionType.LOGIN);
	}

	public void logout(final Activity activ, boolean enableShowLoginBack){
		Log.i(TAG,"logout (enableShowLoginBack = "+enableShowLoginBack+")");			
		// Read before clearUserData so the background logout request still carries the token and the
		// Facebook logout below still sees the login type.
		final String myToken = SDKInfoManager.getInstance().getMytoken();
		final int loginType = SDKInfoManager.getInstance().getLoginType();
		
		//clear SDKInfoManager
		SDKInfoManager.getInstance().clearUserData();
		
		// The login screen is started before the listener hears onLoggedOut.
		if(enableShowLoginBack)
			login(activ);
		
		// The bubble is hidden only when a listener is set.
		if(listener != null){
			listener.onLoggedOut();
			MiteRexServiceManager.getInstance().hideBubble();
		}
		
		if(loginType == Constant.LoginType.FACEBOOK)
			LoginManager.getInstance().logOut();
		
		//send to all activity refresh data after logged out
		EventBus.getInstance().post(new ResetMailBoxEvent());
		
		//send report to server
		AppUtils.runCallbackInBackground(new Callback(){
			   @Override
               public void call() {
					LogoutReq req = new LogoutReq(myToken);					
					NetworkManager.getInstance().syncReq(req);		
               }
              });
		
		//finish the base activity after logout
		if(activ instanceof BaseActivity){
			activ.finish();
		}
	}
	
	/**
	 * Results with null data are dropped. Coin (105) goes to handlePaymentResult like payment.
	 * Codes 102 and 106 to 113, settings among them, fall to the default branch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){			
			switch(requestCode){
				case Constant.ActionType.LOGIN: //login
					handleLoginResult(data);
					break;
				case Constant.ActionType.ACCOUNT: //account
					// Account results are only logged, and the listener is not told.
					MiteRexSDKDebug.log(this, "Handle Account Result");
					break;	
				case Constant.ActionType.PAYMENT: //payment
				case Constant.ActionType.COIN: //coin
					handlePaymentResult(data);
					break;
				default:
					MiteRexSDKDebug.logMessage("Could not found this action type in SDK:"+requestCode);
	            	break;
			}				
		}
	}
	
	/**
	 * The steps run under the instance lock. An exception in any step is logged and skips the
	 * steps after it, such as unregistering from the EventBus and recycling the services.
	 */
	public void onDestroy(){
		try{
			Log.i(TAG,"onDestroy");
			synchronized (this) {
				//send mess to server
				LogTrackManager.getInstance().logEvent("app_close");          	
				
				// Both preference flags are reset to true, so the next session starts with them
				// set, whatever this session left.
				CacheUtils.setSharedPreferenceBoolean(getContext(), "bubble_clickabke", true);
				CacheUtils.setSharedPreferenceBoolean(getContext(), "first_call", true);
				
				if(bannerDialog != null){
					bannerDialog.dismiss();
					bannerDialog = null;
				}
				
				if(checkEventBusRegistered){
					checkEventBusRegistered = false;
					EventBus.getInstance().unregister(this);
				}
					
				//destroy all instances
				MiteRexServiceManager.getInstance().recycle();
			}
		}catch(Exception exp){
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
	}
	
	/**
	 * Paired with onResume, which shows the bubble again only for a logged-in user.
	 */
	public void onPause(){
		Log.i(TAG,"onPause");
		MiteRexServiceManager.getInstance().hideBubble();
	}
	
	public void onResume(Activity activ){		
		try{
			Log.i(TAG,"onResume");
			
			//Facebook app event
			 if(FacebookSdk.isInitialized()){
				 AppEventsLogger.activateApp(MiteRexSdkApplication.getMiteRexAppContext());
			 }
	
			if(SDKInfoManager.getInstance().isLogin()){
				MiteRexServiceManager.getInstance().showBubble();
			}		
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * The order is: refresh the mailbox badge, clear the floating views, show the welcome message,
	 * call listener.onLoggedIn with the user info and token, check the reward promotion, then
	 * start loading the banner. The banner dialog itself appears later, in onFinishLoadingImage.
	 */
	public void welcomeUser(){
		Log.i(TAG,"welcomeUser");
		
		//redraw Mailbox badge after re-login as new user
		EventBus.getInstance().post(new RefreshMailBoxEvent());
		
		MiteRexServiceManager.getInstance().removeAllView();
		
		//show welcome message
		MiteRexServiceManager.getInstance().showWelcomeMessage();
				
		listener.onLoggedIn(SDKInfoManager.getInstance().getUserInfo(),SDKInfoManager.getInstance().getMytoken());
				
		//reward user promotion  
		checkRewardPromotion();
		
		//get banner from cache and show it in here
		Banner banner = AppUtils.getBanner();
		
		// The image is fetched by SingleImageLoader with this class as its listener.
		// onFinishLoadingImage reads the cached banner again to build the dialog.
		if(banner != null && !Utils.isEmpty(banner.getImage())){
			SingleImageLoader imageLoader = new SingleImageLoader(getContext());
			imageLoader.setLoadImageListener(this);
			imageLoader.loadImageByUrl(banner.getImage());
		}
	}
	
	/**
	 * Returns the Application instance, which is null until MiteRexSdkApplication.onCreate has
	 * run.
	 */
	private Context getContext() {
		return MiteRexSdkApplication.getMiteRexAppContext();
	}

	private void handlePaymentResult(Intent data) {
		if(listener == null){
			MiteRexSDKDebug.error(this,"Not found listener");
		}else{
			// A missing extra reads as -1. onPaymentResult(true) is called only when the code
			// equals Constant.Result.OK, and this class never sends false.
			int returnCode = data.getIntExtra(Constant.Result.RETURN_CODE,-1);
			if(returnCode == Constant.Result.OK){
				listener.onPaymentResult(true);
			}
		}
	}

	private void handleLoginResult(Intent data) {
		if(listener == null){
			MiteRexSDKDebug.error(this,"Not found listener");
		}else{
			// Any code other than OK, including the -1 default, ends the login flow without
			// calling the listener.
			int returnCode = data.getIntExtra(Constant.Result.RETURN_CODE,-1);
			if(returnCode == Constant.Result.OK){
				welcomeUser();
			}
		}
	}

	public void showPaymentWithPackageID(Activity activ, String packageID){
		// Nothing happens when payment is disabled or the package id is empty. Otherwise the
		// result returns under the PAYMENT request code.
		if(enablePayment && !Utils.isEmpty(packageID)){ //cho phep su dung tinh nang nap tien				
			Log.i(TAG,"showPaymentActivityWithPackageID (packageId = "+packageID+")");
			Intent intent = new Intent(activ,LoginActivity.class);
			intent.putExtra("ARG_PACKAGE_NAME",packageID);	
			intent.putExtra("ARG_SHOW_PAYMENT", true);
			activ.startActivityForResult(intent, Constant.ActionType.PAYMENT);
		}
	}
	
	public void setServerID(String serverID){
		Log.i(TAG,"setServerID (serverID = "+serverID+")");
		// An empty id is ignored, so a saved server id is not erased by it.
		if(!Utils.isEmpty(serverID)){
			CacheUtils.setSharedPreferenceString(activity, "server_id", serverID);
		}
	}
	
	public String getServerID(){
		// Returns "" when no server id has been saved.
		return CacheUtils.getSharedPreferenceString(activity, "server_id", "");
	}
	
	public void trackEnterGame(final String character){	      				
		//send post request to game server to track enter game
		AppUtils.runCallbackInBackground(new Callback(){
			    @Override
                public void call() {
					EnterGameReq req = new EnterGameReq(character);	
					NetworkManager.getInstance().syncReq(req);		
                }
               });
	}
	
	/**
	 * Only the first promotion and its first condition are checked. The extra data sent is a JSON
	 * object holding only the channel.
	 */
	private void checkRewardPromotion(){
		try{
			final JSONArray jsonArray = SDKInfoManager.getInstance().getRewardPromotionInfo();
			
			if(jsonArray != null){
				AppUtils.runAsyncCallbackInBackground(new AsynCallback(){
					// Written in doInBackground and read in onPostExecute. If the request or
					// parsing fails, it stays null and no dialog appears.
					private PromotionConditionRes promotionConditionRes;

					@Override
                    public void onPreExecute() {
		                            
                    }
		
					@Override
                    public void doInBackground() {
						try{
							JSONObject jsonResult = new JSONObject();						
                            //EXTRA_DATA in deposit condition
                            jsonResult.put("channel",AppUtils.getChannel()); // channel id
                            
                            //get first element
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            
                            String promotionID = jsonObj.optString("id");
                            // An empty promotion or condition array throws here. The catch below
                            // logs it, so that case also ends with no dialog.
                            String conditionId = jsonObj.getJSONArray("condition").getJSONObject(0).optString("id");
                            
                            PromotionConditionReq req = new PromotionConditionReq(promotionID,conditionId,SDKInfoManager.getInstance().getMytoken(),jsonResult.toString());	
        					String resData = NetworkManager.getInstance().syncReq(req);
        					promotionConditionRes = new PromotionConditionRes(resData);
						}catch(Exception exp){
							MiteRexSDKDebug.logMessage(exp.getMessage());
						}
                    }
		
					@Override
                    public void onPostExecute() {
						//show dialog reward promotion
						if(promotionConditionRes != null && promotionConditionRes.getUserStatus() == 2){ //successful
							// The dialog needs the stored activity, so a successful reward is not
							// shown before initialize.
							if(getInitActivity() != null){
								RewradDialog dialog = new RewradDialog(getInitActivity(),promotionConditionRes); 
								dialog.show();
							}
						}
                    }	
				});
			}
		}catch(Exception exp){
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
	}

	/**
	 * The start of loading is ignored, as are load errors below, so a failed banner download shows
	 * nothing.
	 */
	@Override
	public void onPrepareLoadingImage() {
		
	}

	@Override
	public void onFinishLoadingImage(Bitmap bitmap) {
		if(activity != null){
			Banner banner = AppUtils.getBanner();
			// Any earlier bannerDialog reference is replaced, so onDestroy dismisses only the
			// latest one.
			bannerDialog = new BannerDialog(activity,bitmap,banner); 
			bannerDialog.show();
		}
	}

	@Override
	public void onErrorLoadingImage() {
		
	}

	/**
	 * MiteRexSdkApplication.onCreate sets this to false, so a host that wants debug must call it
	 * afterwards.
	 */
	public void setDebug(boolean enable){
		Log.i(TAG,"setDebug (enableDebug = "+enable+")");
		this.enableDebug = enable;
	}
	
	public boolean isEnableDebug(){
		return this.enableDebug;
	}
	
	public void setEnablePayment(boolean enable){
		this.enablePayment = enable;
	}
	
	public boolean allowPayment(){
		return this.enablePayment;
	}
	
	public void setEnablePromotion(boolean enable){
		this.enablePromotion = enable;
	}
	
	public boolean allowShowPromotion(){
		return this.enablePromotion;
	}
	
	public void setEnableNews(boolean enable){
		this.enableNews = enable;
	}
	
	public boolean allowShowNews(){
		return this.enableNews;
	}
	
	public void setEnableSetting(boolean enable){
		this.enableSetting = enable;
	}
	
	public boolean allowShowSettings(){
		return this.enableSetting;
	}
	
	/**
	 * Runs the same service start as initialize, without the rest of its setup.
	 */
	public void startMiteRexSDKService(){
		//create service if not exist 
		MiteRexServiceManager.getInstance().initialize();
	}
	
	/**
	 * Runs the same recycle as onDestroy, without logging, clearing preferences or unregistering.
	 */
	public void stopMiteRexSDKService(){
		//destroy the service
		MiteRexServiceManager.getInstance().recycle();
	}
	
	public String getNativeLanguage(){
		return this.nativeLanguage;
	}
	
	/**
	 * Reads through AppUtils. InstallListener stores its utm_source with AppUtils.cacheUtmSource.
	 */
	public String getUtmSource(){
		//get from cache
		return AppUtils.getUtmSource();
	}

	public MiteRexSDKListener getMiteRexSDKListener() {
		return listener;
	}
}
