/*
 * Turns the extras of an intent sent to LoginActivity into the screen that activity shows.
 * processIntent checks boolean flags one after another. For the first flag that is set, it makes
 * the activity's view container visible and sets a fragment through LoginActivity.setView,
 * sometimes with an argument bundle. The payment flag instead stores the package name and sends a
 * PaymentPackageInfoReq through RequestAsyncTask, showing the payment chooser only after a
 * successful reply. With no flag set, it falls back to the login fragment unless one is already
 * present.
 */
package com.miterex.sdk.internal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.PaymentPackageInfoReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.NotActiveAccountFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.extend.SettingFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxMessageDetailFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.promotion.PromotionDetailFragment;
import com.miterex.sdk.uisdk.promotion.PromotionFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.UIUtils;

/**
 * This class handles all the intent data from others screen
 */
public class IntentHandler {
    /**
     * The activity whose container, fragments and payment state every branch changes; it is set
     * once by the constructor.
     */
    private LoginActivity loginActivity;

    /**
     * Only holds the activity; nothing runs until processIntent is called.
     */
    public IntentHandler(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Process intent data from other screen
     * 
     * @param intent original data from other screen
     */
    public void processIntent(Intent intent) {

        // Flags are read in a fixed order and the first true one wins, so an intent carrying both
        // ARG_SHOW_ACCOUNT and ARG_SHOW_LOGIN opens only the account screen. A missing extra reads
        // as false, and the intent itself must not be null.
        boolean showAccount = intent.getBooleanExtra("ARG_SHOW_ACCOUNT", false);
        if (showAccount) {
            loginActivity.getViewContainer().setVisibility(View.VISIBLE);
            // The account screen depends on the stored user state: an active user gets
            // ActiveAccountFragment, and anyone else gets NotActiveAccountFragment.
            if (SDKInfoManager.getInstance().isUserActive()) {
        		loginActivity.setView(ActiveAccountFragment.newInstance(), false, null);
        	} else {
        		loginActivity.setView(NotActiveAccountFragment.newInstance(), false, null);
        	}
        } else {
            boolean showPayment = intent.getBooleanExtra("ARG_SHOW_PAYMENT", false);
            if (showPayment) {
                // The name is null when the extra is absent. It is kept on the activity and also
                // sent as the request's package name. Unlike the other branches, the container is
                // not made visible here; that waits for the reply.
                String packageName = intent.getStringExtra("ARG_PACKAGE_NAME");
                loginActivity.setPackageName(packageName);
                getPackageInfo(packageName);
            } else {
                boolean showCoin = intent.getBooleanExtra("ARG_SHOW_COIN", false);
                if (showCoin) {
                    loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    // Uses the same pay type GAME as the payment path after its package info loads,
                    // but without a package info request.
                    bundle.putInt("ARG_PAY_TYPE", Constant.PAYMENT_TYPE.GAME);
                    loginActivity.setView(ChoosePaymentTypeFragment.newInstance(), false, bundle);
                } else {
                    // Settings, the promotion list, the mail box, information and login each show
                    // their fragment the same way, with no arguments.
                    boolean showSetting = intent.getBooleanExtra("ARG_SHOW_SETTINGS", false);
                    if (showSetting) {
                        loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                        loginActivity.setView(SettingFragment.newInstance(), false, null);
                    } else {
                        boolean showPromotion = intent.getBooleanExtra("ARG_SHOW_PROMOTION", false);
                        if (showPromotion) {
                            loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                            loginActivity.setView(PromotionFragment.newInstance(), false, null);
                        } else {
                            boolean showMailBox = intent.getBooleanExtra("ARG_SHOW_MAIL_BOX", false);
                            if (showMailBox) {
                                loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                loginActivity.setView(MailBoxFragment.newInstance(), false, null);
                            } else {
                                boolean showInformation = intent.getBooleanExtra("ARG_SHOW_INFORMATION", false);
                                if (showInformation) {
                                    loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                    loginActivity.setView(InformationFragment.newInstance(), false, null);
                                } else {
                                    boolean showLogin = intent.getBooleanExtra("ARG_SHOW_LOGIN", false);
                                    if (showLogin) {
                                        loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                        loginActivity.setView(LoginFragment.newInstance(), false, null);
                                    } else {
                                        boolean activeAccount = intent.getBooleanExtra("ARG_ACTIVE_ACCOUNT", false);
                                        if (activeAccount) {
                                            loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                            // ARG_ACTIVE_ACCOUNT leads to the upgrade screen, not
                                            // to the active-account screen chosen by
                                            // ARG_SHOW_ACCOUNT.
                                            loginActivity.setView(UpgradeAccountFragment.newInstance(), false, null);
                                        } else {
                                            // ARG_SECRET_QUESTION opens ForgotPasswordFragment and
                                            // ARG_USER_INFO opens UpdateInformationFragment, both
                                            // with no arguments.
                                            boolean updateSecretQuestion = intent.getBooleanExtra("ARG_SECRET_QUESTION", false);
                                            if (updateSecretQuestion) {
                                                loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                                loginActivity.setView(ForgotPasswordFragment.newInstance(), false, null);
                                            } else {
                                                boolean updateUserInfo = intent.getBooleanExtra("ARG_USER_INFO", false);
                                                if (updateUserInfo) {
                                                    loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                                    loginActivity.setView(UpdateInformationFragment.newInstance(), false, null);
                                                } else {
                                                    boolean openPromotionNotification = intent.getBooleanExtra("ARG_OPEN_PROMOTION_NOTIFICATION", false);
                                                    if (openPromotionNotification) {
                                                        loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                                        Bundle bundle = new Bundle();
                                                        // The promotion id is copied from the intent and is
                                                        // null if that extra is absent; PROMOTION_DEFAULT is
                                                        // always true on this notification path.
                                                        bundle.putString("PROMOTION_ID", intent.getStringExtra("PROMOTION_ID"));
                                                        bundle.putBoolean("PROMOTION_DEFAULT", true);
                                                        loginActivity.setView(PromotionDetailFragment.newInstance(), false, bundle);
                                                    } else {
                                                        boolean openMailNotification = intent.getBooleanExtra("ARG_OPEN_MAIL_NOTIFICATION", false);
                                                        if (openMailNotification) {
                                                            loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                                                            Bundle bundle = new Bundle();
                                                            // Both ids are copied as strings from the intent;
                                                            // either is null when its extra is missing, and the
                                                            // detail fragment receives them under the same keys.
                                                            bundle.putString("CATE_ID", intent.getStringExtra("CATE_ID"));
                                                            bundle.putString("MESSAGE_ID", intent.getStringExtra("MESSAGE_ID"));
                                                            loginActivity.setView(MailBoxMessageDetailFragment.newInstance(), false, bundle);
                                                        } else {
                                                            // Fallback when no flag is set. Unlike
                                                            // ARG_SHOW_LOGIN, it does not change the container's
                                                            // visibility and does not add a second login
                                                            // fragment.
                                                            showLogin();
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Show the login screen
     */
    private void showLogin() {
        // Looks up a fragment tagged with LoginFragment's class name. A null result, or a fragment
        // of another type, fails the instanceof test and a new LoginFragment is set; an existing
        // one is left as it is.
        Fragment fragment = loginActivity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        if (!(fragment instanceof LoginFragment)) {
            loginActivity.setView(LoginFragment.newInstance(), false, null);
        }
    }

    /**
     * get payment package information
     * 
     * @param packageName name of package
     */
    private void getPackageInfo(String packageName) {
        // Get payment package info
        PaymentPackageInfoReq req = new PaymentPackageInfoReq(packageName);
        // RequestAsyncTask shows and dismisses the activity's progress dialog by default. It then
        // calls back on the main thread with either the parsed response or an ErrorRes.
        new RequestAsyncTask<PaymentPackageInfoRes>(loginActivity, PaymentPackageInfoRes.class,
                new RequestAsyncTask.OnRequestResponse<PaymentPackageInfoRes>() {
                    @Override
                    public void onSuccess(PaymentPackageInfoRes paymentPackageInfoRes) {
                        // The reply is stored on the activity first. Then the chooser is set with
                        // pay type GAME, the same bundle the ARG_SHOW_COIN path builds without a
                        // request.
                        loginActivity.setPackageInfo(paymentPackageInfoRes);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_PAY_TYPE", Constant.PAYMENT_TYPE.GAME);
                        loginActivity.setView(ChoosePaymentTypeFragment.newInstance(), false, bundle);

                        // The container becomes visible only in this delayed callback, with 500
                        // passed as the delay, after the fragment has been set; on error it keeps
                        // whatever visibility it had.
                        AppUtils.runCallbackWithDelay(new Callback() {
                            @Override
                            public void call() {
                                loginActivity.getViewContainer().setVisibility(View.VISIBLE);
                            }
                        }, 500);

                    }

                    // RequestAsyncTask builds network and internal errors with a null body, so
                    // those reach the else branch. Only a parsed response whose return code failed
                    // carries a body, and its return message is logged and shown.
                    @Override
                    public void onError(ErrorRes errorRes) {
                        // Any error shows a popup that can't be cancelled, and its button ends the
                        // activity. With a body, the server's message is shown. Without one, a
                        // generic network message is shown whatever the cause.
                        if (errorRes.getBody() != null) {
                            MiteRexSDKDebug.logMessage(errorRes.getErrMsg());
                            UIUtils.showAlertServerMaintenance(loginActivity,
                                    MessageStorage.getInstance().getString(R.string.notice), errorRes.getErrMsg());
                        } else {
                            UIUtils.showAlertServerMaintenance(loginActivity,
                                    MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance()
                                            .getString(R.string.check_your_network));
                        }
                    }
                }).execute(req);
    }
}
