/*
 * Shows a help page inside this screen's WebView, titled through messageStorage, loading the host
 * activity's help link for the MYID help type.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

/**
 * The account security page (forgotten password, security question), from the help links of the
 * app config, in the SDK's language.
 */
public class ForgotPasswordFragment extends BaseFragment {

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.account_security));
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is turned on so that scripted help pages can run inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the user taps inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String link = AppUtils.getHelpLink(getHostActivity(), String.valueOf(Constant.HELP_TYPE.MYID));
        // With no link in the config the page stays blank and only the title shows.
        if (!Utils.isEmpty(link)) {
            webView.loadUrl(link);
        }
    }
}
