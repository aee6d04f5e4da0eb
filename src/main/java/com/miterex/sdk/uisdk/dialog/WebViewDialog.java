/*
 * Shows a web page in an untitled, full-screen dialog with a close button. onCreate chooses the
 * URL: the one given to setTargetUrl, or the fan page URL from SDKInfoManager when none was set.
 * If both are empty, nothing is loaded.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.utils.Utils;

/**
 * A web page in a dialog: the URL set with setTargetUrl, or else the news page (the fan page of
 * the app config).
 */
public class WebViewDialog extends Dialog {
    private String targetUrl;

    public WebViewDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the first show, because onCreate reads targetUrl only once, when the
     * dialog is created.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String url = Utils.isEmpty(targetUrl) ? SDKInfoManager.getInstance().getFanPageUrl() : targetUrl;
        if (!Utils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void show() {
        super.show();
        // The layout is set after super.show so that the window fills the screen in both
        // directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
