/*
 * Shows the account screen of an activated user: the title, the MyID from sdkInfoManager, and a
 * five-line block of name, email, phone, address and birth date read from the stored UserInfo. Two
 * buttons push the update-information and forgot-password fragments through the host activity. All
 * texts come from messageStorage and are set through MMTextView.setMyanmarText.
 */
package com.miterex.sdk.uisdk.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;

/**
 * The account of an active user: MyID and the stored information, with the ways to update the
 * information and to the security question.
 */
public class ActiveAccountFragment extends BaseFragment {

    public static ActiveAccountFragment newInstance() {
        return new ActiveAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.account));
        ((MMTextView) view.findViewById(R.id.txtMyID)).setMyanmarText(messageStorage.getString(R.string.your_myid) + " " + sdkInfoManager.getMyID());
        // The UserInfo getters use optString, so a field the server never sent shows as an empty
        // value after its label.
        UserInfo userInfo = sdkInfoManager.getUserInfo();
        ((MMTextView) view.findViewById(R.id.txtInfo)).setMyanmarText(
                messageStorage.getString(R.string.name) + ": " + userInfo.getName() + "\n"
                + messageStorage.getString(R.string.email) + ": " + userInfo.getEmail() + "\n"
                + messageStorage.getString(R.string.phone) + ": " + userInfo.getPhone() + "\n"
                + messageStorage.getString(R.string.address) + ": " + userInfo.getAddr() + "\n"
                + messageStorage.getString(R.string.dob) + ": " + userInfo.getBirthDay());
        view.findViewById(R.id.btnUpdateInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is created on every tap, so the update screen starts from fresh
                // state each time.
                getHostActivity().setView(UpdateInformationFragment.newInstance(), true, null);
            }
        });
        view.findViewById(R.id.btnSecurity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, null);
            }
        });
    }
}
