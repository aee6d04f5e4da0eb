/*
 * Base fragment for screens hosted by LoginActivity: it shows server errors as popups, builds
 * argument bundles for payment notice and confirm screens, tags payment-option views with small
 * models, and reports the traffic channel and purchases. onCreate caches the host activity,
 * storage singletons, event bus, image loader and inflater in fields, and the helpers below read
 * them, so subclasses should call them only after onCreate has run. The fragment is registered on
 * the bus while resumed and unregistered in onPause. Most helpers catch exceptions and log them
 * rather than throw.
 */
package com.miterex.sdk.uisdk.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Bus;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AccountUpdateInfoReq;
import com.miterex.sdk.model.res.AccountUpdateInfoRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.uisdk.payment.model.Wallet;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

/**
 * T is the response model that handleCommonErrorAfterLogin casts an error body to; that class must
 * declare a no-argument getWaitTime() returning an int.
 */
public abstract class BaseFragment<T> extends Fragment {
    /**
     * Set only in onCreate, by casting getActivity(), so it stays null until then.
     */
    protected LoginActivity loginActivity;
    protected SDKInfoManager sdkInfoManager;
    protected MessageStorage messageStorage;
    public static final String ARG_PHONE_BILL = "ARG_PHONE_BILL";
    public static final String ADD_MORE_COIN = "ADD_MORE_COIN";
    protected Bus eventBus;
    protected MultipleImageLoader multipleImageLoader;
    protected LayoutInflater mInflater;
    public static final String ARG_PAY_TYPE = "ARG_PAY_TYPE";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LoginActivity; any other activity makes this cast throw
        // ClassCastException.
        loginActivity = (LoginActivity) getActivity();
        sdkInfoManager = SDKInfoManager.getInstance();
        messageStorage = MessageStorage.getInstance();
        eventBus = EventBus.getInstance();
        // The fragment registers here and again in onResume, and unregisters in onPause, so it gets
        // no bus events only while paused.
        eventBus.register(this);
        multipleImageLoader = new MultipleImageLoader(getHostActivity());
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    protected LoginActivity getHostActivity() {
        return loginActivity;
    }

    /**
     * Reports a failed request made after login; popups use the login_fail_and_wait text when the
     * body reports a nonzero wait time, and the server message otherwise.
     */
    protected void handleCommonErrorAfterLogin(ErrorRes errorRes, Class<T> modelClass) {
        try {
            if (errorRes.getBody() != null) {
                MiteRexSDKDebug.logMessage(errorRes.getErrMsg());
                // An invalid-token code wipes stored user data, except for quick-login users,
                // whose data is kept.
                if (errorRes.getCode() == Constant.BACKEND_ERROR_CODE.API_CODE_TOKEN_INVALID
                        && sdkInfoManager.getLoginType() != Constant.LoginType.QUICK_LOGIN) {
                    sdkInfoManager.clearUserData();
                }
                T res = (T) errorRes.getBody();
                // Calls getWaitTime on the body through reflection; for example, a wait time of 30
                // shows login_fail_and_wait formatted with "30".
                int waitTime = (Integer) modelClass.getDeclaredMethod("getWaitTime").invoke(res);
                if (waitTime != 0) {
                    UIUtils.ShowPopupNotice(getHostActivity(), MessageStorage.getInstance().getStringFormat(R.string.login_fail_and_wait, Integer.toString(waitTime)));
                } else {
                    UIUtils.ShowPopupNotice(getHostActivity(), errorRes.getErrMsg());
                }
            } else {
                // A missing body is treated as a network failure.
                UIUtils.ShowPopupNotice(getHostActivity(), getHostActivity().getString(R.string.check_your_network));
            }
        } catch (Exception exp) {
            // Any failure (wrong body type, no getWaitTime method, null host) is only logged, and
            // no popup is shown.
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Unlike handleCommonErrorAfterLogin, this shows a titled alert, leaves user data alone and
     * does not read a wait time.
     */
    protected void handleCommonErrorRequest(ErrorRes errorRes) {
        if (errorRes.getBody() != null) {
            MiteRexSDKDebug.logMessage(errorRes.getErrMsg());
            UIUtils.showAlertPopup(getHostActivity(), MessageStorage.getInstance().getString(R.string.notice), errorRes.getErrMsg(), null);
        } else {
            UIUtils.showAlertPopup(getHostActivity(), MessageStorage.getInstance().getString(R.string.notice),
                    MessageStorage.getInstance().getString(R.string.check_your_network), null);
        }
    }

    /**
     * The keys here are literals; the receiving screen must read "ARG_WALLET_COINT" as a
     * Serializable, since walletCoin is boxed into an Integer rather than stored with putInt.
     */
    protected Bundle setupBundleNotice(String title, String content, int paymentNote, boolean showChooseValue, int walletCoin, int paymentType) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", title);
        bundle.putString("ARG_CONTENT", content);
        bundle.putInt("ARG_PAY_NOTE", paymentNote);
        bundle.putBoolean("CHOOSE_VALUE", showChooseValue);
        bundle.putSerializable("ARG_WALLET_COINT", walletCoin);
        bundle.putInt("ARG_PAY_TYPE", paymentType);
        return bundle;
    }

    /**
     * Here the coin count goes under "ARG_WALLET" as a plain int, and the bill is stored as a
     * Serializable under ARG_PHONE_BILL.
     */
    protected Bundle setupBundleConfirm(String title, String content, int walletCoin, PhoneBill phoneBill) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", title);
        bundle.putString("ARG_CONTENT", content);
        bundle.putInt("ARG_WALLET", walletCoin);
        bundle.putSerializable(ARG_PHONE_BILL, phoneBill);
        return bundle;
    }

    /**
     * optString returns an empty string for a missing key, so a JSON object without "name" still
     * yields a PhoneBill, with an empty name.
     */
    protected void setTagForPhoneBillView(View view, JSONObject data) {
        try {
            PhoneBill phoneBill = new PhoneBill();
            phoneBill.name = data.optString("name");
            phoneBill.displayName = data.optString("displayName");
            view.setTag(phoneBill);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Same pattern as setTagForPhoneBillView, producing a TopUpCard tag.
     */
    protected void setTagForTopupCardView(View view, JSONObject data) {
        try {
            TopUpCard topUpCard = new TopUpCard();
            topUpCard.name = data.optString("name");
            topUpCard.displayName = data.optString("displayName");
            view.setTag(topUpCard);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Same pattern again, producing a Wallet tag.
     */
    protected void setTagForWallet(View view, JSONObject data) {
        try {
            Wallet wallet = new Wallet();
            wallet.name = data.optString("name");
            wallet.displayName = data.optString("displayName");
            view.setTag(wallet);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Uses the user's own token when one is stored and falls back to the guest token when it is
     * empty.
     */
    protected String getLoginToken() {
        return !Utils.isEmpty(sdkInfoManager.getMytoken()) ? sdkInfoManager.getMytoken() : sdkInfoManager.getGuestToken();
    }

    /**
     * Sends the UTM source to the server only when one exists; note that it uses the user's own
     * token, not the guest fallback from getLoginToken.
     */
    protected void updateChannelIfNeed() {
        final String utmSource = AppUtils.getUtmSource();
        if (!Utils.isEmpty(utmSource)) {
            AccountUpdateInfoReq req = new AccountUpdateInfoReq(sdkInfoManager.getMytoken(), utmSource);
            RequestAsyncTask requestAsyncTask = new RequestAsyncTask<>(getHostActivity(), AccountUpdateInfoRes.class, new RequestAsyncTask.OnRequestResponse<AccountUpdateInfoRes>() {
                @Override
                public void onSuccess(AccountUpdateInfoRes accountUpdateInfoRes) {
                    MiteRexSDKDebug.logMessage("update channel : " + utmSource);
                    // Clearing "update_channel" records that the upload succeeded.
                    CacheUtils.setSharedPreferenceBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "update_channel", false);
                    MiteRexSDKDebug.logMessage("Update channel successfuly");
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    // On failure the flag is left unchanged.
                    MiteRexSDKDebug.logMessage("Update channel failed");
                }
            });
            requestAsyncTask.execute(req);
        }
    }

    protected void resizeLoginUI() {
        if (SDKInfoManager.getInstance().isLogin()) {
            getHostActivity().getViewContainer().setBackgroundResource(R.drawable.new_login_background);
            // Portrait stretches the container's width and landscape its height. Nothing changes
            // unless the user is logged in.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getHostActivity().getViewContainer().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                getHostActivity().getViewContainer().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * An empty title leaves the view's visibility and text as they were.
     */
    protected void setTitle(TextView tv, String title) {
        if (!Utils.isEmpty(title)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
    }

    /**
     * Views that are not TextViews are ignored, even when a title is given.
     */
    protected void setTitle(View tv, String title) {
        if (!Utils.isEmpty(title) && tv instanceof TextView) {
            tv.setVisibility(View.VISIBLE);
            ((TextView) tv).setText(title);
        }
    }

    /**
     * Does nothing here; subclasses override it to handle the back press.
     */
    protected void onBackPress() {

    }

    protected void enableToolbar(boolean enable) {
        // The host is null before onCreate runs, and this check turns such calls into no-ops.
        if (getHostActivity() != null) {
            getHostActivity().enableToolbar(enable);
        }
    }

    /**
     * Records a purchase with AppEventsLogger, attaching channel, account, game, server and time
     * as parameters.
     */
    protected void logPurchase(double money) {
        try {
            // Zero or negative amounts are dropped without logging anything.
            if (money <= 0) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("channel", AppUtils.getChannel());
            bundle.putString("account_name", sdkInfoManager.getMyID());
            bundle.putString("game_id", sdkInfoManager.getGameId());
            bundle.putString("server_id", MiteRexSDK.getInstance().getServerID());
            bundle.putString("time", Utils.getDateFormat());
            AppEventsLogger logger = AppEventsLogger.newLogger(getHostActivity());
            MiteRexSDKDebug.logMessage(Utils.convertBundleToJsonString(bundle));
            // The amount is passed as a BigDecimal in the fixed "MMK" currency code; for example,
            // logPurchase(5000) logs 5000 in that currency.
            logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("MMK"), bundle);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    /**
     * Empty messages produce no popup.
     */
    protected void showMessage(String message) {
        if (!Utils.isEmpty(message)) {
            UIUtils.ShowPopupNotice(getHostActivity(), message);
        }
    }
}
