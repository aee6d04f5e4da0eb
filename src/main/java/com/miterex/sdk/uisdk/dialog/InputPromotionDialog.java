/*
 * Dialog that shows a promotion's name and description and asks for a reference code. On confirm
 * with non-empty text, it dismisses itself and then sends a promotion-condition request carrying
 * the promotion id, its condition id, the user's token and a JSON extra holding the code. The
 * reply is shown as a popup on the stored activity, since the dialog is already gone by then.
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
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONObject;

public class InputPromotionDialog extends Dialog {
    private EditText editText;
    private Activity activity;
    private PromotionDetails promotionDetails;

    public InputPromotionDialog(Activity context, PromotionDetails promotionDetails) {
        super(context);
        this.activity = context;
        // promotionDetails is dereferenced in onCreate without a check, so it must be non-null
        // before the dialog is shown.
        this.promotionDetails = promotionDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_promotion_code_layout);
        editText = (EditText) findViewById(R.id.inputCode);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        ((MMTextView) findViewById(R.id.title)).setText(promotionDetails.name);
        ((MMTextView) findViewById(R.id.description)).setText(promotionDetails.promotionDescription.text);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input does nothing, and the dialog stays open.
                if (!Utils.isEmpty(editText.getText().toString())) {
                    dismiss();
                    updatePromotion(editText.getText().toString());
                }

            }
        });
    }

    private void updatePromotion(String inputCode) {
        try {
            if (null != promotionDetails) {
                JSONObject extra = new JSONObject();
                // For the code "ABC" the extra becomes {"referenceCode":"ABC"}, sent as a string.
                extra.put("referenceCode", inputCode);
                PromotionConditionReq req = new PromotionConditionReq(promotionDetails.id,
                        promotionDetails.promotionCondition.id,
                        SDKInfoManager.getInstance().getMytoken(), extra.toString());
                RequestAsyncTask requestAsyncTask =
                        new RequestAsyncTask<>(activity, PromotionConditionRes.class, new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
                            @Override
                            public void onSuccess(PromotionConditionRes promotionConditionRes) {
                                // On success the server's description is shown.
                                UIUtils.ShowPopupNotice(activity, promotionConditionRes.getDescription());
                            }

                            @Override
                            public void onError(ErrorRes errorRes) {
                                // An error without a message shows nothing.
                                if (null != errorRes && !Utils.isEmpty(errorRes.getErrMsg())) {
                                    UIUtils.ShowPopupNotice(activity, errorRes.getErrMsg());
                                }
                            }
                        });
                requestAsyncTask.execute(req);
            }
        } catch (Exception exp) {
            // Exceptions from JSON building or request setup are only logged.
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Both sides come from fixed dimension resources; they are set after super.show() so that
        // the window exists.
        lp.height = (int) (getContext().getResources().getDimension(R.dimen.dialog_while_height_input_refcode));
        lp.width = (int) (getContext().getResources().getDimension(R.dimen.dialog_while_width_input_refcode));
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
