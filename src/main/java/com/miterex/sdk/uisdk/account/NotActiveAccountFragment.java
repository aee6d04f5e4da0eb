/*
 * Shows the account screen of a user who is not yet activated: the title, the MyID from
 * sdkInfoManager, and one button that opens UpgradeAccountFragment through the host activity.
 * Unlike the active screen, it shows no profile fields.
 */
package com.miterex.sdk.uisdk.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;

/**
 * The account of a user that is not active yet (a quick login): MyID and the way to upgrade it.
 */
public class NotActiveAccountFragment extends BaseFragment {

    public static NotActiveAccountFragment newInstance() {
        return new NotActiveAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_not_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.account));
        ((MMTextView) view.findViewById(R.id.txtMyID)).setMyanmarText(messageStorage.getString(R.string.your_myid) + " " + sdkInfoManager.getMyID());
        view.findViewById(R.id.btnUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UpgradeAccountFragment is created on each tap and handed to the host
                // activity's setView.
                getHostActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
            }
        });
    }
}
