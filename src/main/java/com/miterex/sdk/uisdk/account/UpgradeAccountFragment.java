/*
 * Turns a not-yet-active account into an active one by setting a password. The confirm button
 * trims both entries, validates the password, checks that the two match, and then calls
 * onUpgradeAccConfirmBtnClicked. That method sends an AccountActivateReq with the session token
 * through RequestAsyncTask. On success the user is marked active locally and an alert is shown
 * whose button finishes the host activity. Errors go to the base class's common handler.
 */
package com.miterex.sdk.uisdk.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AccountActivateReq;
import com.miterex.sdk.model.res.AccountActiveRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class UpgradeAccountFragment extends BaseFragment {
    private Button btnConfirm;
    private EditText txtPassword;
    private EditText txtRePassword;
    private TextView txtMyID;
    private TextView txtMessage;
    private LinearLayout linearLayoutForm;

    public static UpgradeAccountFragment newInstance() {
        UpgradeAccountFragment fragment = new UpgradeAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not kept in a field; onViewCreated finds its children from the view passed
        // to it.
        View view = inflater.inflate(R.layout.fragment_upgrade_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.upgrade_account));
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        txtRePassword = (EditText) view.findViewById(R.id.txtRePassword);
        txtMyID = (TextView) view.findViewById(R.id.txtMyID);
        txtMessage = (TextView) view.findViewById(R.id.txtSuccessMessage);
        // The form container, which showUpgradeSuccess hides when the success message is shown.
        linearLayoutForm = (LinearLayout) view.findViewById(R.id.layoutForm);
        ((MMTextView) txtMyID).setMyanmarText(MessageStorage.getInstance().getString(R.string.your_myid) + " " + SDKInfoManager.getInstance().getMyID());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed before they are compared.
                String password = txtPassword.getText().toString().trim();
                // The validator sees the trimmed value, so an entry of " abc " is checked and sent
                // as "abc".
                if (!ValidateInfoUtil.getInstance().validatePassword(password, getContext()))
                    return;

                // A mismatch shows an alert with no click listener, and no request is sent.
                if (!password.equals(txtRePassword.getText().toString().trim())) {
                    UIUtils.showAlertPopup(getContext(), MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.no_match_confirm_password), null);
                    return;
                }

                onUpgradeAccConfirmBtnClicked(password);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the form's space in the layout, so the message does not
     * shift other views.
     */
    public void showUpgradeSuccess() {
        linearLayoutForm.setVisibility(View.INVISIBLE);
        txtMessage.setVisibility(View.VISIBLE);
    }

    private void onUpgradeAccConfirmBtnClicked(String password) {
        final RequestAsyncTask.OnRequestResponse<AccountActiveRes> listener
                = new RequestAsyncTask.OnRequestResponse<AccountActiveRes>() {
            @Override
            public void onSuccess(AccountActiveRes accountActiveRes) {
                // Local state is marked active before the popup, so it holds even if the user
                // never taps the alert's button.
                sdkInfoManager.setUserActive();
                UIUtils.showAlertPopup(getHostActivity(), MessageStorage.getInstance().getString(R.string.notice), getString(R.string.upgrade_success),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finishes the whole host activity rather than going back to the
                                // previous fragment.
                                getHostActivity().finish();
                            }
                        });
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        };
        // The request is sent only for a logged-in, not yet active user whose login type is not MyID.
        // Otherwise the confirm click does nothing.
        if (SDKInfoManager.getInstance().isLogin()) {
            if (SDKInfoManager.getInstance().getLoginType() != Constant.LoginType.MYID) {
                if (!SDKInfoManager.getInstance().getUserInfo().isActive()) {
                    String token = sdkInfoManager.getMytoken();
                    // The password is sent trimmed, exactly as it was validated and compared.
                    AccountActivateReq req = new AccountActivateReq(token, password);
                    new RequestAsyncTask<>(getHostActivity(), AccountActiveRes.class, listener).execute(req);
                }
            }
        }
    }

    /**
     * Back presses that reach this fragment take no action of their own.
     */
    @Override
    public void onBackPress() {

    }
}
