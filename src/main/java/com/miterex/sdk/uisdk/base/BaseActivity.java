package com.miterex.sdk.uisdk.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;

/**
 * Base of the SDK's activities: the loading dialog of requests and the SDK's language.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    public void showProgressDialog(boolean cancelable) {
        if (isFinishing())
            return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(MessageStorage.getInstance().getString(R.string.loading));
        }
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Applies the language chosen in the SDK's settings (language_id) to this activity's texts.
     */
    public void configLang() {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(MessageStorage.getLocale(this));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
