/*
 * Turns the login form into server requests. Each button reads and checks its own fields, builds a
 * request object and hands it, with a login type, to login(); the Facebook button instead hands
 * off to the host activity. login() runs the request on RequestAsyncTask. On success it writes the
 * session to sdkInfoManager and finishes the host with the response; on failure it passes the
 * error to handleCommonErrorAfterLogin. The five EditText fields are bound in onViewCreated,
 * before any click can read them.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.LoginGuestReq;
import com.miterex.sdk.model.req.LoginMyChatReq;
import com.miterex.sdk.model.req.LoginMyIDReq;
import com.miterex.sdk.model.req.MiteRexReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginSocialRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.Utils;

/**
 * The login screen: MyID, MyChat (email, or phone with its zip code), quick (guest) and Facebook
 * login. The result goes back to the game through LoginActivity.finishWithLoginedInformation.
 */
public class LoginFragment extends BaseFragment<LoginSocialRes> {
    private EditText txtMyID;
    private EditText txtMyIDPassword;
    private EditText txtMyChatAccount;
    private EditText txtZipCode;
    private EditText txtMyChatPassword;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's view container is shown before this screen's layout is resized and filled.
        getHostActivity().getViewContainer().setVisibility(View.VISIBLE);
        resizeLoginUI();
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.login));
        txtMyID = (EditText) view.findViewById(R.id.txtMyID);
        txtMyIDPassword = (EditText) view.findViewById(R.id.txtMyIDPassword);
        txtMyChatAccount = (EditText) view.findViewById(R.id.txtMyChatAccount);
        txtZipCode = (EditText) view.findViewById(R.id.txtZipCode);
        txtMyChatPassword = (EditText) view.findViewById(R.id.txtMyChatPassword);

        view.findViewById(R.id.btnLoginMyID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is trimmed but the password is not, so leading or trailing spaces stay
                // part of the password. If either field is empty, the fill-all-fields message
                // shows and no request is sent.
                String userName = txtMyID.getText().toString().trim();
                String password = txtMyIDPassword.getText().toString();
                if (Utils.isEmpty(userName) || Utils.isEmpty(password)) {
                    showMessage(messageStorage.getString(R.string.fill_all_fields));
                    return;
                }
                login(new LoginMyIDReq(userName, password), Constant.LoginType.MYID);
            }
        });

        view.findViewById(R.id.btnLoginMyChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = txtMyChatAccount.getText().toString().trim();
                String password = txtMyChatPassword.getText().toString();
                String zipCode = txtZipCode.getText().toString().trim();
                // Any account text containing "@" counts as an email. For example, "a@b" is sent
                // as EMAIL and needs no zip code, while "0912345" is sent as PHONE and requires
                // one. The zip code field is sent in both cases.
                boolean isEmail = account.contains("@");
                if (Utils.isEmpty(account) || Utils.isEmpty(password) || (!isEmail && Utils.isEmpty(zipCode))) {
                    showMessage(messageStorage.getString(R.string.fill_all_fields));
                    return;
                }
                login(new LoginMyChatReq(isEmail ? LoginMyChatReq.EMAIL : LoginMyChatReq.PHONE, account, password, zipCode),
                        Constant.LoginType.MYCHAT);
            }
        });

        view.findViewById(R.id.btnQuickLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request reads the text "null" as: no guest account on this device yet.
                String guestToken = sdkInfoManager.getGuestToken();
                login(new LoginGuestReq(Utils.isEmpty(guestToken) ? "null" : guestToken), Constant.LoginType.QUICK_LOGIN);
            }
        });

        view.findViewById(R.id.btnLoginFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().requestLoginFB();
            }
        });
    }

    /**
     * loginType is final because the anonymous callback reads it. It is stored with the session
     * and decides whether the returned guest token is kept.
     */
    private void login(MiteRexReq req, final int loginType) {
        new RequestAsyncTask<>(getHostActivity(), LoginSocialRes.class, new RequestAsyncTask.OnRequestResponse<LoginSocialRes>() {
            @Override
            public void onSuccess(LoginSocialRes res) {
                // Stored before finishWithLoginedInformation, which puts them into the result.
                sdkInfoManager.setLogin(true);
                sdkInfoManager.storeMyID(res.getUserInfo().getUserID());
                sdkInfoManager.storeMyToken(res.getToken());
                sdkInfoManager.storeUserInfo(res.getUserInfo().toString());
                sdkInfoManager.setLoginType(loginType);
                // Only quick login stores the returned guest token, so later quick logins on this
                // device send that token instead of "null".
                if (loginType == Constant.LoginType.QUICK_LOGIN) {
                    sdkInfoManager.storeGuestToken(res.getGuestToken());
                }
                sdkInfoManager.storeRewardPromotion(res.getPromotionInfo());
                updateChannelIfNeed();
                getHostActivity().finishWithLoginedInformation(res);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // Errors are not handled here; the shared handler receives them with the response
                // class.
                handleCommonErrorAfterLogin(errorRes, LoginSocialRes.class);
            }
        }).execute(req);
    }
}
