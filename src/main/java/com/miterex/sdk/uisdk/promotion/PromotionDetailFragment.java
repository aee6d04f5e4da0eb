/*
 * Shows one promotion, picked by the id in its arguments, and drives the single action button its
 * condition calls for. onCreate reads the id. onViewCreated wires the button and fetches the whole
 * promotion list, and displayPromotion finds the matching entry, stores it in the promotion field
 * and picks the button's label. onAction later reads that field and its handler to open the code
 * dialog, to share the reference code that loadReferenceCode fetched, or to call sendCondition,
 * which also updates the lucky wheel. The button's listener is set before the promotion arrives,
 * but displayPromotion makes the button visible only after the field is set.
 */
package com.miterex.sdk.uisdk.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.promotion.FbConditionParam;
import com.miterex.sdk.model.local.promotion.LuckyItemRes;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.req.PromotionListReq;
import com.miterex.sdk.model.req.ReferenceCodeReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.model.res.PromotionDetailRes;
import com.miterex.sdk.model.res.ReferenceCodeRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.InputPromotionDialog;
import com.miterex.sdk.uisdk.dialog.RewradDialog;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * One promotion (PROMOTION_ID): its name, text and images, and the action of its condition: a code
 * to enter, the user's reference code to share, the lucky wheel, or a claim.
 */
public class PromotionDetailFragment extends BaseFragment {
    /**
     * Argument key for the promotion id; PromotionFragment and PromotionHistoryFragment put their
     * ids under this same key.
     */
    public static final String PROMOTION_ID = "PROMOTION_ID";
    /**
     * Handler values compared with promotionCondition.handler, both when the button's label is
     * chosen and when it is clicked.
     */
    public static final String HANDLER_INPUT_CODE = "input_code";
    public static final String HANDLER_REFERENCE_CODE = "reference_code";
    private String promotionId;
    /**
     * Set by displayPromotion and null until the list request succeeds with a match; onAction,
     * shareReferenceCode and sendCondition all read it.
     */
    private PromotionDetails promotion;
    private View rootView;
    private MMButtonView btnAction;
    /**
     * Filled in by the response of loadReferenceCode and added to the invite text by
     * shareReferenceCode.
     */
    private String referenceCode;

    public static PromotionDetailFragment newInstance() {
        return new PromotionDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments promotionId stays null, so the id lookup in onViewCreated matches
        // nothing and the not-found message is shown.
        if (getArguments() != null) {
            promotionId = getArguments().getString(PROMOTION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the request callbacks, which run later, can still find views in this layout.
        rootView = view;
        btnAction = (MMButtonView) view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        // No single promotion is requested: the full list is fetched and searched for the id.
        new RequestAsyncTask<>(getHostActivity(), PromotionDetailRes.class, new RequestAsyncTask.OnRequestResponse<PromotionDetailRes>() {
            @Override
            public void onSuccess(PromotionDetailRes res) {
                // The first promotion whose id equals promotionId is shown and the search stops;
                // if none matches, the not-found message is shown instead.
                for (PromotionDetails item : res.getPromotionList()) {
                    if (item.id.equals(promotionId)) {
                        displayPromotion(item);
                        return;
                    }
                }
                showMessage(messageStorage.getString(R.string.promotion_not_found));
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(new PromotionListReq(sdkInfoManager.getMytoken()));
    }

    private void displayPromotion(PromotionDetails item) {
        promotion = item;
        setTitle(rootView.findViewById(R.id.title), item.name);
        if (item.promotionDescription != null) {
            ((MMTextView) rootView.findViewById(R.id.txtDescription)).setMyanmarTextAsHtmlContent(item.promotionDescription.text);
            LinearLayout images = (LinearLayout) rootView.findViewById(R.id.images);
            // One image view is inflated and added for each image URL, in list order; a null image
            // list adds none.
            for (int i = 0; item.promotionDescription.imageList != null && i < item.promotionDescription.imageList.size(); i++) {
                ImageView image = (ImageView) mInflater.inflate(R.layout.item_promotion_image, images, false);
                images.addView(image);
                multipleImageLoader.DisplayImage(item.promotionDescription.imageList.get(i), image);
            }
        }
        // Without a condition the promotion shows only its text and images, and the button stays
        // as the layout leaves it.
        if (item.promotionCondition == null) {
            return;
        }
        FbConditionParam params = item.promotionCondition.fbConditionParam;
        // A closed condition takes no action, nor does a game to install, whose gift is claimed
        // through the install steps of the games list.
        if (item.promotionCondition.status != 1 || !Utils.isEmpty(params.GPId)) {
            return;
        }
        btnAction.setVisibility(View.VISIBLE);
        // The lucky wheel is checked before the handler, so a wheel promotion gets the spin label
        // whatever its handler says.
        if (params.luckyWheel != null) {
            btnAction.setMyanmarText(messageStorage.getString(R.string.spin));
            displayLuckyWheel(params.luckyWheel.luckyItemResList, params.luckyWheel.luckyRoundCount);
        } else if (HANDLER_INPUT_CODE.equals(item.promotionCondition.handler)) {
            btnAction.setMyanmarText(messageStorage.getString(R.string.enter_code));
        } else if (HANDLER_REFERENCE_CODE.equals(item.promotionCondition.handler)) {
            btnAction.setMyanmarText(messageStorage.getString(R.string.share));
            // The code is fetched now, so it can be shown on screen and used later when the user
            // shares.
            loadReferenceCode();
        } else {
            btnAction.setMyanmarText(messageStorage.getString(R.string.claim));
        }
    }

    private void displayLuckyWheel(List<LuckyItemRes> gifts, int roundCount) {
        rootView.findViewById(R.id.luckyWheel).setVisibility(View.VISIBLE);
        LinearLayout giftsView = (LinearLayout) rootView.findViewById(R.id.luckyGifts);
        for (LuckyItemRes gift : gifts) {
            View giftView = mInflater.inflate(R.layout.item_lucky_gift, giftsView, false);
            // Each gift view is tagged with its gift id, so sendCondition can mark the gift that
            // was won by comparing tags.
            giftView.setTag(gift.id);
            ((MMTextView) giftView.findViewById(R.id.giftName)).setMyanmarText(gift.name);
            multipleImageLoader.DisplayImage(gift.image, (ImageView) giftView.findViewById(R.id.giftImage));
            giftsView.addView(giftView);
        }
        showLuckyRoundCount(roundCount);
    }

    /**
     * The count is passed into the formatted string as text; sendCondition calls this again with
     * the count the server returns after each spin.
     */
    private void showLuckyRoundCount(int roundCount) {
        ((MMTextView) rootView.findViewById(R.id.txtLuckyCount)).setMyanmarText(
                messageStorage.getStringFormat(R.string.lucky_round_count, String.valueOf(roundCount)));
    }

    /**
     * An input-code handler without a lucky wheel opens InputPromotionDialog, and a reference-code
     * handler opens the share chooser. Every other case, the lucky wheel included unless its
     * handler is reference_code, sends the condition.
     */
    private void onAction() {
        if (promotion.promotionCondition.fbConditionParam.luckyWheel == null
                && HANDLER_INPUT_CODE.equals(promotion.promotionCondition.handler)) {
            new InputPromotionDialog(getHostActivity(), promotion).show();
        } else if (HANDLER_REFERENCE_CODE.equals(promotion.promotionCondition.handler)) {
            shareReferenceCode();
        } else {
            sendCondition();
        }
    }

    private void loadReferenceCode() {
        new RequestAsyncTask<>(getHostActivity(), ReferenceCodeRes.class, new RequestAsyncTask.OnRequestResponse<ReferenceCodeRes>() {
            @Override
            public void onSuccess(ReferenceCodeRes res) {
                referenceCode = res.getReferenceCode();
                MMTextView txtReferenceCode = (MMTextView) rootView.findViewById(R.id.txtReferenceCode);
                txtReferenceCode.setVisibility(View.VISIBLE);
                txtReferenceCode.setMyanmarText(messageStorage.getStringFormat(R.string.your_reference_code, referenceCode));
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(new ReferenceCodeReq(sdkInfoManager.getMytoken()));
    }

    private void shareReferenceCode() {
        FbConditionParam params = promotion.promotionCondition.fbConditionParam;
        // A plain-text share with the invite title as its subject, and the message, code and link
        // joined by single spaces; for example, message Join, code AB12 and link L give "Join AB12
        // L".
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, params.inviteTitle);
        share.putExtra(Intent.EXTRA_TEXT, params.inviteMessage + " " + referenceCode + " " + params.link);
        startActivity(Intent.createChooser(share, params.inviteTitle));
    }

    /**
     * Claims the condition, or spins the lucky wheel: a reward is shown with RewradDialog,
     * anything else as a notice.
     */
    private void sendCondition() {
        // Stays empty if building the JSON fails, so the request is still sent, only without the
        // channel.
        String extraData = "";
        try {
            extraData = new JSONObject().put("channel", AppUtils.getChannel()).toString();
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
        // The request names both the promotion and its condition, together with the user's token.
        PromotionConditionReq req = new PromotionConditionReq(promotion.id, promotion.promotionCondition.id,
                sdkInfoManager.getMytoken(), extraData);
        new RequestAsyncTask<>(getHostActivity(), PromotionConditionRes.class, new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
            @Override
            public void onSuccess(PromotionConditionRes res) {
                // For a wheel, the remaining round count from the server replaces the one shown.
                // Each gift view is selected only when its tag equals the returned gift id, which
                // also clears any earlier selection.
                if (promotion.promotionCondition.fbConditionParam.luckyWheel != null) {
                    showLuckyRoundCount(res.getLuckyRoundCount());
                    LinearLayout giftsView = (LinearLayout) rootView.findViewById(R.id.luckyGifts);
                    for (int i = 0; i < giftsView.getChildCount(); i++) {
                        giftsView.getChildAt(i).setSelected(giftsView.getChildAt(i).getTag().equals(res.getGiftId()));
                    }
                }
                // A user status of 2 opens RewradDialog with the whole response; any other status
                // shows the response's description as a message.
                if (res.getUserStatus() == 2) {
                    new RewradDialog(getHostActivity(), res).show();
                } else {
                    showMessage(res.getDescription());
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }
}
