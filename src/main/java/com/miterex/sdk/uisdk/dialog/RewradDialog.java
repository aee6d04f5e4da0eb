/*
 * Shows a promotion reward in an untitled dialog. The description always appears, the gift code
 * line appears only when the reward has a code, and a close button dismisses the dialog. show()
 * then sets the window width from a dimension resource and makes the background transparent.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.Utils;

/**
 * Shows the reward of a promotion: its description and, when there is one, the gift code.
 */
public class RewradDialog extends Dialog {
    private PromotionConditionRes reward;

    public RewradDialog(Activity activity, PromotionConditionRes reward) {
        super(activity);
        this.reward = reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reward);
        ((MMTextView) findViewById(R.id.description)).setMyanmarText(reward.getDescription());
        MMTextView giftCode = (MMTextView) findViewById(R.id.giftCode);
        // When Utils.isEmpty reports the gift code as empty, the view is set to GONE so it takes
        // no space in the layout.
        if (!Utils.isEmpty(reward.getGiftcode())) {
            giftCode.setMyanmarText(MessageStorage.getInstance().getStringFormat(R.string.your_gift_code, reward.getGiftcode()));
        } else {
            giftCode.setVisibility(View.GONE);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show, on a copy of the current ones, so only the
        // width differs; the float dimension is truncated to whole pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) (getContext().getResources().getDimension(R.dimen.sdk_width_dialog));
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
