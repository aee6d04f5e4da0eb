/*
 * Message dialog with a title, a body text and an optional action button, set up entirely in the
 * constructor so the chained setters work before show. The setters cast the layout's views to
 * MMTextView and MMButtonView, so message_layout must use those widgets. The action button calls
 * the listener from setCallBack when one is set, and otherwise just dismisses.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.ButtonHelper;

public class MessageDialog extends Dialog implements DialogInterface.OnClickListener {
    private TextView tvTitleDialog;
    private TextView tvContentDialog;
    private Button btnAction;
    public DialogInterface.OnClickListener listener;
    public String content;

    public MessageDialog(Context context, boolean cancelAble, boolean showActionButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_layout);
        // Touching outside never closes the dialog, while cancelAble decides whether the back key
        // can.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelAble);
        this.tvTitleDialog = (TextView) findViewById(R.id.titleDialog);
        this.tvContentDialog = (TextView) findViewById(R.id.messageDialog);
        this.btnAction = (Button) findViewById(R.id.btnActionDialog);
        ButtonHelper.setStateToView(this.btnAction);
        if(!showActionButton){
            // The button is hidden but keeps its click listener.
            btnAction.setVisibility(View.GONE);
        }
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // With a listener set the dialog is not dismissed automatically; the listener
                    // gets this dialog and the button id, and must dismiss it itself.
                    listener.onClick(MessageDialog.this, R.id.btnActionDialog);
                }else{
                    MessageDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Returns this so the setters can be chained; a null listener restores the dismiss-on-click
     * default.
     */
    public MessageDialog setCallBack(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setBtnText(String title) {
        ((MMButtonView)this.btnAction).setMyanmarText( title);
        return this;
    }

    public MessageDialog setTitle(String title) {
        ((MMTextView)this.tvTitleDialog).setMyanmarText(title);
        return this;
    }

    public MessageDialog setMessage(String title) {
        ((MMTextView)this.tvContentDialog).setMyanmarText(title);
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismisses whenever the dialog is detached from its window.
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Only the width is fixed, from sdk_width_dialog; the height stays as the layout gives it.
        lp.width = (int) (getContext().getResources().getDimension(R.dimen.sdk_width_dialog));
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
