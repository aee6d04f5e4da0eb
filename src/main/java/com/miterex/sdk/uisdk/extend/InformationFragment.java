/*
 * Fills a read-only screen from several sources: the app's icon, name and version come from
 * AppUtils, the MyID and fan page come from sdkInfoManager, and the server id comes from the SDK
 * singleton. Every text label goes through setMyanmarText, with its prefix taken from
 * messageStorage. Tapping the fan page line opens a WebViewDialog.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;

/**
 * The game and the account: the game's name, icon and version, MyID, the server id and the fan
 * page.
 */
public class InformationFragment extends BaseFragment {

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.information));
        ((ImageView) view.findViewById(R.id.appIcon)).setImageResource(AppUtils.getAppIcon(getHostActivity()));
        ((MMTextView) view.findViewById(R.id.appName)).setMyanmarText(AppUtils.getApplicationName(getHostActivity()));
        ((MMTextView) view.findViewById(R.id.appVersion)).setMyanmarText(messageStorage.getString(R.string.version) + " " + AppUtils.getAppVersion());
        ((MMTextView) view.findViewById(R.id.txtMyID)).setMyanmarText(messageStorage.getString(R.string.your_myid) + " " + sdkInfoManager.getMyID());
        ((MMTextView) view.findViewById(R.id.serverId)).setMyanmarText(messageStorage.getString(R.string.server_id) + " " + MiteRexSDK.getInstance().getServerID());
        MMTextView fanPage = (MMTextView) view.findViewById(R.id.fanPage);
        // The text shown is the stored fan page URL. The tap below builds the WebViewDialog from
        // the host activity alone and does not pass this URL to it.
        fanPage.setMyanmarText(sdkInfoManager.getFanPageUrl());
        fanPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and shows a new dialog.
                new WebViewDialog(getHostActivity()).show();
            }
        });
    }
}
