package com.miterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.uisdk.dialog.MessageDialog;

public class UIUtils {
    /**
     * A notice with one button that closes it.
     */
    public static void ShowPopupNotice(Context context, String message) {
        showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), message, null);
    }

    /**
     * Without a listener the button closes the popup; with one, the listener must close it.
     */
    public static void showAlertPopup(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(context, true, true);
        dialog.setTitle(title).setMessage(message).setBtnText(MessageStorage.getInstance().getString(R.string.ok)).setCallBack(listener);
        dialog.show();
    }

    public static void showToast(String message) {
        Toast.makeText(MiteRexSdkApplication.getMiteRexAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The server is down for maintenance, or a screen can't open: the popup can't be cancelled,
     * and its button closes the activity.
     */
    public static void showAlertServerMaintenance(final Activity activity, String title, String message) {
        MessageDialog dialog = new MessageDialog(activity, false, true);
        dialog.setTitle(title).setMessage(message).setBtnText(MessageStorage.getInstance().getString(R.string.ok))
                .setCallBack(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        dialog.show();
    }

    public static void clickEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
