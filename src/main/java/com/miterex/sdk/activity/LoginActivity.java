/*
 * Hosts the SDK's login flow as an activity that shows its screens as fragments and hands a login
 * result back to the calling app. On API 23 and up, setup waits until the overlay permission is
 * granted, then continues in onActivityResult. With ARG_CHECK_LOGIN set, a stored token is
 * verified, or the app config is loaded so the login screen can show. Without it, the intent goes
 * to IntentHandler. Server replies pass through a maintenance check before Facebook is initialised
 * with the app ID they carry, and every successful path ends in finishWithLoginedInformation,
 * which sets the result and finishes.
 */
package com.miterex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.IntentHandler;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AppConfigReq;
import com.miterex.sdk.model.req.LoginCheckReq;
import com.miterex.sdk.model.req.LoginSocialReq;
import com.miterex.sdk.model.req.TrackRecordReq;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginCheckRes;
import com.miterex.sdk.model.res.LoginSocialRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.TrackRecordRes;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the Facebook login callback in initFacebookSDK, so onSuccess, onCancel and
 * onError below receive Facebook login outcomes, not SDK request outcomes.
 */
public class LoginActivity extends BaseActivity implements FacebookCallback<LoginResult> {

    /**
     * Intent extra keys for the callers that start this activity; of these, this class itself
     * reads only ARG_CHECK_LOGIN.
     */
    public static final String ARG_USER_INFO = "ARG_USER_INFO";
    public static final String ARG_SHOW_SETTINGS = "ARG_SHOW_SETTINGS";
    public static final String ARG_SHOW_COIN = "ARG_SHOW_COIN";
    public static final String ARG_SHOW_PAYMENT = "ARG_SHOW_PAYMENT";
    public static final String ARG_OPEN_PROMOTION_NOTIFICATION = "ARG_OPEN_PROMOTION_NOTIFICATION";
    public static final String ARG_OPEN_MAIL_NOTIFICATION = "ARG_OPEN_MAIL_NOTIFICATION";
    public static final String ARG_SHOW_MAIL_BOX = "ARG_SHOW_MAIL_BOX";
    public static final String ARG_SHOW_PROMOTION = "ARG_SHOW_PROMOTION";
    public static final String ARG_SHOW_INFORMATION = "ARG_SHOW_INFORMATION";
    public static final String ARG_SHOW_ACCOUNT = "ARG_SHOW_ACCOUNT";
    public static final String ARG_SHOW_LOGIN = "ARG_SHOW_LOGIN";
    public static final String ARG_SECRET_QUESTION = "ARG_SECRET_QUESTION";
    public static final String ARG_ACTIVE_ACCOUNT = "ARG_ACTIVE_ACCOUNT";
    public static final String ARG_PACKAGE_NAME = "ARG_PACKAGE_NAME";
    public static final String ARG_CHECK_LOGIN = "ARG_CHECK_LOGIN";


    private FrameLayout btnBack;
    private FrameLayout btnClose;
    private LinearLayout llToolbar;
    /**
     * Stays null until initFacebookSDK gets a non-empty app ID, and onActivityResult forwards
     * results to Facebook only when it is set.
     */
    private CallbackManager callbackManager;
    /**
     * Static, so every instance shares it; it posts the utm-source listener call and is handed out
     * by getHandler.
     */
    private static Handler handler = new Handler();

    private String packageName = ""; // tên gói
    private PaymentPackageInfoRes packageInfo;

    public void setLikeListener(FbLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    private FbLikeListener likeListener;

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    private BackPressListener backPressListener;

    /**
     * Request code for the overlay settings screen; onActivityResult matches it to resume setup.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 5469;

    /**
     * Set on pause and destroy, and cleared on resume, so the resume-game callback fires only
     * after a real pause, not on the first resume.
     */
    private boolean activityPaused = false;

    @Override
    @SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miterex_sdk);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Container sizing runs before the permission check, so it applies even when setup stops
        // early below.
        setupContainerDimension();

        // check for permisson
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Opens the system overlay settings page for this app's package; the result comes
                // back with OVERLAY_PERMISSION_REQ_CODE.
                Intent intentTarget = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intentTarget.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intentTarget, OVERLAY_PERMISSION_REQ_CODE);
                // Returns before the toolbar is bound, so btnBack, btnClose and llToolbar stay
                // null until onActivityResult runs setupToolbar.
                return;
            }
        }
        setupToolbar();
        configLang();
        getUtmSource();

        // A missing extra counts as false, and the intent then goes to IntentHandler instead of
        // the login check.
        boolean shouldCheckLogin = getIntent().getBooleanExtra(ARG_CHECK_LOGIN, false);
        if (shouldCheckLogin) {
            if (SDKInfoManager.getInstance().isLogin()) {
                checkLogin();
            } else {
                // Not logged in means no token to verify, so only the app config is fetched and
                // the login screen follows.
                loadAppConfig();
            }
        } else {
            initFacebookSDK(SDKInfoManager.getInstance().getFacebookAppId());
            new IntentHandler(this).processIntent(getIntent());
        }
    }

    private void setupContainerDimension() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape gets a fixed width from the dimension resource; portrait instead wraps its
            // height. Other orientations leave the params as they are.
            getViewContainer().getLayoutParams().width = (int) getResources().getDimension(R.dimen.sdk_width_container);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            getViewContainer().getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    private void getUtmSource() {
        // Runs off the main thread because the request below is synchronous.
        AppUtils.runCallbackInBackground(new Callback() {
            @Override public void call() {
                try{
                    ExternalStorageHelper externalHelper = ExternalStorageHelper.getInstance().init(LoginActivity.this);
                    // The stored JSON is keyed by this app's package name; a missing entry or a
                    // missing "action" key throws and is only logged.
                    JSONObject obj = externalHelper.getData(AppUtils.getPackageName());
                    String action = obj.getString("action");
                    TrackRecordReq req = new TrackRecordReq("get", action, "");
                    TrackRecordRes res = new TrackRecordRes(NetworkManager.getInstance().syncReq(req));
                    // The cached utm source changes only on a successful reply with a non-empty
                    // value.
                    if (res != null && res.isSuccess() && !Utils.isEmpty(res.getUtmSource())) {
                        AppUtils.cacheUtmSource(res.getUtmSource());
                    }
                } catch (Exception exp) {
                    MiteRexSDKDebug.logMessage(exp.getMessage());
                }
            }
        });
    }

    private void checkLogin() {
        String token = SDKInfoManager.getInstance().getMytoken();
        if (!Utils.isEmpty(token)) {
            // An empty stored token skips the network call and falls back to loadAppConfig.
            LoginCheckReq req = new LoginCheckReq(token, 1);
            new RequestAsyncTask<LoginCheckRes>(this, LoginCheckRes.class, new RequestAsyncTask.OnRequestResponse<LoginCheckRes>() {
                @Override
                public void onSuccess(LoginCheckRes miteRexRes) {
                    // Maintenance is checked first; when it is on, nothing is stored and the
                    // activity stays open under the alert.
                    boolean inMaintenance = checkServerMaintenance(miteRexRes);
                    if (!inMaintenance) {
                        // The Facebook app ID from this reply is used right away and also cached,
                        // so the error path and later launches can read it from SDKInfoManager.
                        initFacebookSDK(miteRexRes.getFacebookAppId());
                        SDKInfoManager.getInstance().setLogin(true);
                        SDKInfoManager.getInstance().storeFacebookAppId(miteRexRes.getFacebookAppId()); // cache for later use
                        storeAppConfigWhenCheckLogin(miteRexRes);

                        // Passing the response lets its need-update-info status decide between the
                        // update screen and finishing.
                        finishWithLoginedInformation(miteRexRes);
                    }
                }
                @Override
                public void onError(ErrorRes errorRes) {
                    handleErrorAfterCheckLogin(errorRes);
                }
            }).execute(req);
        } else {
            loadAppConfig();
        }
    }

    /**
     * Returns true only when the maintenance JSON parses and has status 1. For example,
     * {"status":1,"message":"..."} gives true, {"status":0} gives false, and a missing "status"
     * throws, is logged and gives false. Any response type other than the two checked also gives
     * false.
     */
    private boolean checkServerMaintenance(MiteRexRes miteRexRes) {
        if (miteRexRes != null) {
            try {
                AppConfigRes appConfigRes = null;
                if (miteRexRes instanceof LoginCheckRes) {
                    // A LoginCheckRes carries the app config nested in its app info, which is
                    // parsed into an AppConfigRes here.
                    String obj = ((LoginCheckRes) miteRexRes).getAppInfo().toString();
                    if (!Utils.isEmpty(obj)) {
                        appConfigRes = new AppConfigRes(obj, true);
                    }
                } else if (miteRexRes instanceof AppConfigRes) {
                    appConfigRes = (AppConfigRes) miteRexRes;
                }

                if (appConfigRes != null) {
                    if (!Utils.isEmpty(appConfigRes.getMaintenance())) {
                        JSONObject objMaintenance = new JSONObject(appConfigRes.getMaintenance());
                        int status = objMaintenance.getInt("status");
                        if (status == 1) {
                            // đang bảo trì
                            String message = objMaintenance.optString("message");
                            if (!Utils.isEmpty(message)) {
                                // An empty message suppresses the alert, but maintenance still
                                // returns true.
                                UIUtils.showAlertServerMaintenance(LoginActivity.this, getString(R.string.notice), message);
                            }
                            return true;
                        }
                    }
                }
            } catch (Exception exp) {
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }
        }
        return false;
    }

    // load data app config
    private void loadAppConfig() {
        AppConfigReq req = new AppConfigReq();
        new RequestAsyncTask<AppConfigRes>(this, AppConfigRes.class, new RequestAsyncTask.OnRequestResponse<AppConfigRes>() {

            @Override
            public void onSuccess(AppConfigRes miteRexRes) {
                boolean inMaintenance = checkServerMaintenance(miteRexRes);
                if (!inMaintenance) {
                    initFacebookSDK(miteRexRes.getFacebookAppID());
                    SDKInfoManager.getInstance().storeFacebookAppId(miteRexRes.getFacebookAppID()); // cache for later use
                    SDKInfoManager.getInstance().storeAppConfig(miteRexRes);

                    // Only reached when maintenance is off; the login screen goes on the back
                    // stack.
                    setView(LoginFragment.newInstance(), true, null);
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleErrorAfterLoadAppConfig(errorRes);
            }
        }).execute(req);
    }

    /**
     * An empty app ID skips Facebook setup entirely, so requestLoginFB would then have no
     * registered callback to report to.
     */
    private void initFacebookSDK(String appID) {
        MiteRexSDKDebug.logMessage(appID);
        if (!Utils.isEmpty(appID)) {
            // The Facebook SDK is initialised with the given ID before the callback manager is
            // created and the login callback registered.
            MiteRexSdkApplication.getMiteRexAppContext().initFacebookSDK(appID, true);
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);

            // The deferred app link is fetched asynchronously, and its handler may run off the
            // main thread; that is why the listener call below is posted through handler.
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    try {
                        MiteRexSDKDebug.logMessage("google : " + appLinkData.getTargetUri().toString());

                        // A fixed channel, or the GOOGLE_PLAY install source, keeps the current
                        // source. Otherwise a utm_source in the deferred link's target URI sets
                        // the install source to FACEBOOK_DEFERER and replaces the cached utm source.
                        if (AppUtils.isFixedChannel()) {
                            MiteRexSDKDebug.logMessage("channel fixed = true");
                        } else {
                            if (AppUtils.getInstallSource() != Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY) {
                                if (appLinkData != null) {
                                    if (appLinkData.getTargetUri() != null) {
                                        String url = appLinkData.getTargetUri().toString();
                                        if (!Utils.isEmpty(url)) {
                                            String utm = Uri.parse(url).getQueryParameter("utm_source");
                                            if (!Utils.isEmpty(utm)) {
                                                MiteRexSDKDebug.logMessage("fb : " + utm);
                                                AppUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.FACEBOOK_DEFERER);
                                                AppUtils.cacheUtmSource(utm);

                                                if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                                                    // Posting delivers onDetectUtmSource through the
                                                    // static handler, not on the fetch callback's
                                                    // thread.
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource(AppUtils.getUtmSource());
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception exp) {
                        MiteRexSDKDebug.logMessage(exp.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Codes -1504 and -1506 wipe stored user data before the dialog or config handling below, and
     * then show the login screen, since the session is gone.
     */
    private void handleErrorAfterCheckLogin(ErrorRes errorRes) {
        // Token-invalid and logged-on-other-device are the two codes that end the session here.
        boolean sessionEnded = errorRes.getCode() == Constant.BACKEND_ERROR_CODE.API_CODE_TOKEN_INVALID
                || errorRes.getCode() == Constant.BACKEND_ERROR_CODE.API_CODE_LOGGED_OTHER_DEVICE;
        if (sessionEnded) {
            // remove all user data
            SDKInfoManager.getInstance().clearUserData();
        }

        // A missing body or code -1503 shows the retry dialog. Otherwise the body is taken as a
        // LoginCheckRes and its config is stored, and after -1504 or -1506 the login screen shows.
        if (errorRes.getBody() == null || errorRes.getCode() == Constant.BACKEND_ERROR_CODE.FAIL_CHECK_LOGIN) {
            // The retry dialog's button runs checkLogin again.
            String msg = errorRes == null ? getString(R.string.check_your_network) : errorRes.getErrMsg();
            showErrorInitAPI(msg);
        } else {
            // The error body is cast to LoginCheckRes here, so the config it carries is still
            // stored even on error.
            LoginCheckRes miteRexRes = (LoginCheckRes) errorRes.getBody();
            storeAppConfigWhenCheckLogin(miteRexRes);
            if (sessionEnded) {
                // The Facebook ID comes from the cache, because the session-ended path has no
                // fresh config with its own ID.
                initFacebookSDK(SDKInfoManager.getInstance().getFacebookAppId());
                setView(LoginFragment.newInstance(), true, null);
            }
        }
    }

    /**
     * A null error does nothing, so no dialog appears and the activity stays on its current
     * screen.
     */
    private void handleErrorAfterLoadAppConfig(ErrorRes errorRes) {
        if (errorRes != null) {
            String message = errorRes.getErrMsg();
            showErrorInitAPI(message);
            MiteRexSDKDebug.log(this, errorRes.getErrMsg());
        }
    }

    /**
     * The dialog can't be dismissed by touching outside it. Its only button retries through
     * checkLogin, which falls back to loadAppConfig when no token is stored, so the same retry
     * also serves config failures.
     */
    private void showErrorInitAPI(String message) {
        final MessageDialog dialog = new MessageDialog(this, false, true);
        dialog.setTitle(getString(R.string.notice));
        dialog.setMessage(message);
        dialog.setBtnText(getString(R.string.try_again));
        dialog.setCallBack(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //do init API again
                checkLogin();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Phone bill info, promotions and app config are stored in that order inside one try. A
     * failure in a later step is logged and leaves the earlier stores in place; for example, a
     * null app info still keeps phone bill and promotions.
     */
    private void storeAppConfigWhenCheckLogin(LoginCheckRes miteRexRes) {
        if (miteRexRes != null) {
            try {
                // The phone bill value is stored as its string form and skipped when null or
                // empty.
                if (miteRexRes.getPhoneBill() != null) {
                    String phone = miteRexRes.getPhoneBill().toString();
                    if (!Utils.isEmpty(phone)) {
                        SDKInfoManager.getInstance().setPhoneBillInfo(phone);
                    }
                }

                JSONArray promoObj = miteRexRes.getPromotionInfo();
                if (promoObj != null) {
                    SDKInfoManager.getInstance().storeRewardPromotion(promoObj);
                }

                String appInfo = miteRexRes.getAppInfo().toString();
                if (!Utils.isEmpty(appInfo)) {
                    AppConfigRes res = new AppConfigRes(appInfo, true);
                    SDKInfoManager.getInstance().storeAppConfig(res);
                }
            } catch (Exception exp) {
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Adds the fragment on top of the current one instead of replacing it. The previous fragment
     * is hidden, and popping the back stack shows it again. The isAddback flag is not read; the
     * transaction always goes on the back stack.
     */
    public void setView(Fragment fragment, boolean isAddback, Bundle arg) {
        try{
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // The first fragment appears without animation; later ones slide, with the pop
                // animations used when going back.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                }

                if (fragment instanceof LoginFragment) {
                    llToolbar.setVisibility(View.GONE);
                } else {
                    llToolbar.setVisibility(View.VISIBLE);
                }

                // The class name doubles as back stack name and fragment tag, which lets
                // getLastFragmentBackStack find the fragment again.
                String tag = fragment.getClass().getName();
                transaction.addToBackStack(tag);
                fragment.setArguments(arg);
                // Must run before commit: commit is asynchronous, so the last back stack entry
                // read here is still the previous fragment, not the new one.
                removePreviousFragment(transaction);
                transaction.add(R.id.frame_container, fragment, tag);
                transaction.commit();

                // The count read just after the asynchronous commit does not yet include the new
                // entry. The first fragment sees 0 and hides back, and the second sees 1 and shows
                // it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    enableBack(false);
                } else {
                    enableBack(true);
                }

                // The login screen hides back and close, but the login-state check below runs last
                // and decides close visibility for it too.
                if (fragment instanceof LoginFragment) {
                    enableBack(false);
                    enableClose(false);
                }

                // Close shows only while logged in, because closing returns a login result.
                if (!SDKInfoManager.getInstance().isLogin()) {
                    enableClose(false);
                } else {
                    enableClose(true);
                }
            }
        }catch (Exception exp){
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Returns null on an empty back stack; otherwise it returns the fragment tagged with the last
     * entry's name, as set by setView.
     */
    private Fragment getLastFragmentBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment fragment;
        if (count - 1 < 0) {
            fragment = null;
        } else {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            String tag = backEntry.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }

        return fragment;
    }

    private void removePreviousFragment(FragmentTransaction transaction) {
        Fragment preFrag = getLastFragmentBackStack();
        if (preFrag != null) {
            transaction.hide(preFrag);
        }
    }

    /**
     * Runs only after the overlay permission is granted, so views bound here can be null before
     * that; the enable methods below check for null.
     */
    private void setupToolbar() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnClose = (FrameLayout) findViewById(R.id.btnClose);
        llToolbar = (LinearLayout)findViewById(R.id.toolbar);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress(null);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null response skips the update-info check and returns the login result at
                // once.
                finishWithLoginedInformation(null);
            }
        });
    }


    public void enableToolbar(boolean enable) {
        if (llToolbar != null) {
            if (enable) {
                llToolbar.setVisibility(View.VISIBLE);
            } else {
                llToolbar.setVisibility(View.GONE);
            }
        }
    }

    public void enableBack(boolean enable) {
        if (btnBack != null) {
            if (enable) {
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnBack.setVisibility(View.GONE);
            }
        }
    }

    public void enableClose(boolean enable) {
        if (btnClose != null) {
            if (enable) {
                btnClose.setVisibility(View.VISIBLE);
            } else {
                btnClose.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MiteRexSDKDebug.log(this, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // The overlay branch returns early, so the like-result parsing below never runs for this
        // request code.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    UIUtils.showToast("You need to accept this permision");
                } else {
                    // After permission is granted, setup goes on where onCreate stopped.
                    setupToolbar();
                    configLang();
                    getUtmSource();
                    // Same branching as onCreate, reordered: no check-login extra goes to
                    // IntentHandler, and a logged-in user gets a token check.
                    if (!getIntent().getBooleanExtra(ARG_CHECK_LOGIN, false)) {
                        initFacebookSDK(SDKInfoManager.getInstance().getFacebookAppId());
                        new IntentHandler(this).processIntent(getIntent());
                    } else if (SDKInfoManager.getInstance().isLogin()) {
                        checkLogin();
                    } else {
                        // after grant permission, start application: the config, Facebook and the
                        // login screen
                        loadAppConfig();
                    }
                }
                return;
            }
        }

        try {
            if (data != null && data.getExtras() != null) {
                // Looks for Facebook's platform result bundle; results without it are ignored
                // here.
                Bundle bundle = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (bundle != null) {
                    JSONObject returnObj = new JSONObject();
                    boolean isLikeActionPerformed = false;
                    // Every entry is copied into the JSON as a string, so the listener gets, for
                    // example, {"object_is_liked":"true"}. The "object_is_liked" value is also
                    // read as a Boolean to decide whether to notify.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        if (key.equals("object_is_liked")) {
                            isLikeActionPerformed = (Boolean) value;
                        }
                        returnObj.put(key, String.valueOf(value));
                    }
                    // The listener is called only when the result says the object is liked; an
                    // unlike result is collected but not delivered.
                    if (likeListener != null && isLikeActionPerformed) {
                        likeListener.onLikeActionResponse(returnObj.toString());
                    }
                }
            }
        } catch (JSONException exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Looks the container up on each call; setupContainerDimension and the update-info path resize
     * or show it through this.
     */
    public LinearLayout getViewContainer() {
        return (LinearLayout) findViewById(R.id.sdk_frame_container);
    }

    /**
     * If the response's need-update-info JSON has status 1, the update-information screen is shown
     * instead of finishing, and the raw JSON is passed under REQUIRE_UPDATE_INFO. A null response
     * skips this check. The result carries ACTION_TYPE 101, RETURN_CODE 0, the stored login type
     * and ID, and the success message.
     */
    public void finishWithLoginedInformation(MiteRexRes res) {
        if (res != null) {
            // login to sdk
            try {
                // If the need-update-info value is not valid JSON or lacks "status", the exception
                // is logged and the result is still posted below.
                JSONObject updateInfoObject = new JSONObject(res.getNeedUpdateInfo());
                int status = updateInfoObject.getInt("status");
                if (status == 1) { // yêu cầu người dùng phải cập nhật thông tin
                    enableBack(false);
                    setupContainerDimension();
                    // The container is re-sized and made visible before the update screen is
                    // added, with back hidden so the user can't leave the required update.
                    getViewContainer().setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString(UpdateInformationFragment.REQUIRE_UPDATE_INFO, res.getNeedUpdateInfo());
                    setView(UpdateInformationFragment.newInstance(), true, bundle);
                    return;
                }
                finishWithLoginedInformation(null);
            } catch (Exception exp) {
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }
        }

        // return info to SDK client
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Intent intent = new Intent();
                intent.putExtra(Constant.Result.ACTION_TYPE, Constant.ActionType.LOGIN);
                // Login type and ID come from SDKInfoManager, so a caller must store them before
                // this runs, as the Facebook onSuccess below does.
                intent.putExtra(Constant.Result.LOGIN_TYPE, SDKInfoManager.getInstance().getLoginType());
                intent.putExtra(Constant.Result.RETURN_CODE, Constant.Result.OK);
                intent.putExtra(Constant.Result.MESSAGE, MessageStorage.getInstance().getString(R.string.login_success));
                intent.putExtra(Constant.Result.MYID, SDKInfoManager.getInstance().getMyID());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Only a null bundle is handled; any non-null bundle is ignored.
     */
    public void handleBackPress(Bundle extras) {
        try {
            if (extras == null) {
                super.onBackPressed();
                // Back stays visible while more than one entry remains. With two entries left it
                // shows, and with one it hides, since that entry is the root screen.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    enableBack(true);
                } else {
                    enableBack(false);
                }

                if (backPressListener != null) {
                    backPressListener.onBackPress();
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

    }

    public interface BackPressListener {
        void onBackPress();
    }

    public interface FbLikeListener {
        void onLikeActionResponse(String data);
    }

    public void requestLoginFB() {
        // Asks for profile and email read permissions. The result returns through onActivityResult
        // to callbackManager and then to onSuccess, onCancel or onError below, so initFacebookSDK
        // must have run with a non-empty ID.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    ////////////////////////  FACEBOOK LOGIN RESPONSE ////////////////////////
    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token is sent to the SDK server, which answers with its own user and
        // token.
        String tokenFB = loginResult.getAccessToken().getToken();
        LoginSocialReq req = new LoginSocialReq(tokenFB);
        new RequestAsyncTask<LoginSocialRes>(this, LoginSocialRes.class, new RequestAsyncTask.OnRequestResponse<LoginSocialRes>() {

            @Override
            public void onSuccess(LoginSocialRes miteRexRes) {
                try {
                    // Login state, ID, token, user info, login type and promotions are stored
                    // before finishing, because finishWithLoginedInformation reads the type and ID
                    // back from SDKInfoManager.
                    SDKInfoManager.getInstance().setLogin(true);
                    SDKInfoManager.getInstance().storeMyID(miteRexRes.getUserInfo().getUserID());
                    SDKInfoManager.getInstance().storeMyToken(miteRexRes.getToken());
                    SDKInfoManager.getInstance().storeUserInfo(miteRexRes.getUserInfo().toString());
                    SDKInfoManager.getInstance().setLoginType(Constant.LoginType.FACEBOOK);
                    SDKInfoManager.getInstance().storeRewardPromotion(miteRexRes.getPromotionInfo());
                    finishWithLoginedInformation(miteRexRes);
                } catch (Exception exp) {
                    MiteRexSDKDebug.logMessage(exp.getMessage());
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                UIUtils.ShowPopupNotice(LoginActivity.this, errorRes.getErrMsg());
            }
        }).execute(req);
    }

    @Override
    public void onCancel() {
        UIUtils.ShowPopupNotice(this, MessageStorage.getInstance().getString(R.string.login_fail));
        // Logging out clears the Facebook session so the next attempt starts fresh.
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fires only on a resume that follows a pause, telling the host game it may resume.
        if (activityPaused) {
            if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                MiteRexSDK.getInstance().getMiteRexSDKListener().onShouldResumeGame();
            }
            activityPaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the flag set on destroy as well, matching onPause.
        activityPaused = true;
    }

    @Override
    public void onError(FacebookException error) {
        // Logs out of Facebook before showing the error, as onCancel does after its popup.
        LoginManager.getInstance().logOut();
        UIUtils.ShowPopupNotice(this, error.getMessage() + ". Try again!");
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCurrentPackageName() {
        return packageName;
    }

    /**
     * packageName starts as an empty string, so this is false until a non-empty name is set.
     */
    public boolean isPaymentWithPackage() {
        return !Utils.isEmpty(packageName);
    }

    public PaymentPackageInfoRes getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PaymentPackageInfoRes packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Null until initFacebookSDK has run with a non-empty app ID.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
