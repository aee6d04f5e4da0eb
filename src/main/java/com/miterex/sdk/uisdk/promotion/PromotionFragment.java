/*
 * Fetches the promotion list once the view exists and splits it in two. A promotion whose
 * condition has a GPId is stored in sdkInfoManager by recordApp and goes to the app list through
 * CrossPromotionAdapter. All others go to the common list, where a row opens
 * PromotionDetailFragment with that promotion's id. The history button opens
 * PromotionHistoryFragment without arguments, so it starts on the list of promotions that have
 * history.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.local.promotion.FbConditionParam;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionListReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionDetailRes;
import com.miterex.sdk.uisdk.adapter.ComonPromotionAdapter;
import com.miterex.sdk.uisdk.adapter.CrossPromotionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions: the games to install (a GPId in their condition) in their own list, the others
 * opening their detail, and the way to the promotion history.
 */
public class PromotionFragment extends BaseFragment {
    private ListView listPromotion;
    private ListView listApp;
    private View tvStatus;

    public static PromotionFragment newInstance() {
        return new PromotionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.promotion));
        listPromotion = (ListView) view.findViewById(R.id.listView);
        listApp = (ListView) view.findViewById(R.id.listViewApp);
        tvStatus = view.findViewById(R.id.status);
        view.findViewById(R.id.btnHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().setView(PromotionHistoryFragment.newInstance(), true, null);
            }
        });
        new RequestAsyncTask<>(getHostActivity(), PromotionDetailRes.class, new RequestAsyncTask.OnRequestResponse<PromotionDetailRes>() {
            @Override
            public void onSuccess(PromotionDetailRes res) {
                displayPromotions(res.getPromotionList());
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // The status view is shown on failure, before the common error handling runs.
                tvStatus.setVisibility(View.VISIBLE);
                handleCommonErrorRequest(errorRes);
            }
        }).execute(new PromotionListReq(sdkInfoManager.getMytoken()));
    }

    private void displayPromotions(List<PromotionDetails> promotions) {
        // Final because the click listener below reads it to turn a row position into a promotion
        // id.
        final List<PromotionDetails> common = new ArrayList<>();
        List<PromotionDetails> apps = new ArrayList<>();
        for (PromotionDetails promotion : promotions) {
            // A promotion with no condition goes to the common list; Utils.isEmpty treats a blank
            // package name the same as no app.
            if (promotion.promotionCondition != null && !Utils.isEmpty(promotion.promotionCondition.fbConditionParam.GPId)) {
                recordApp(promotion);
                apps.add(promotion);
            } else {
                common.add(promotion);
            }
        }
        // Tests the whole response rather than either list, so the status stays hidden when only
        // apps came back.
        tvStatus.setVisibility(promotions.isEmpty() ? View.VISIBLE : View.GONE);
        listPromotion.setAdapter(new ComonPromotionAdapter(getHostActivity(), common));
        listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked position is used directly as an index into common.
                bundle.putString(PromotionDetailFragment.PROMOTION_ID, common.get(position).id);
                getHostActivity().setView(PromotionDetailFragment.newInstance(), true, bundle);
            }
        });
        listApp.setAdapter(new CrossPromotionAdapter(getHostActivity(), apps));
    }

    /**
     * Keeps the promoted game so that its row acts. A game the user went to install and that is
     * now on the device becomes installed, with its gift to claim.
     */
    private void recordApp(PromotionDetails promotion) {
        FbConditionParam params = promotion.promotionCondition.fbConditionParam;
        // The record is rebuilt from the current condition on every listing and passed to
        // addPromotionApp.
        PromotionApp app = new PromotionApp();
        app.packageName = params.GPId;
        app.gameId = params.gameId;
        app.conditionId = promotion.promotionCondition.id;
        app.promotionId = promotion.id;
        app.utmSource = params.utmSource;
        sdkInfoManager.addPromotionApp(app);

        // The record is read back by package name, so the flags checked below are the stored ones;
        // the new object never sets them.
        PromotionApp stored = sdkInfoManager.getPromotionAppByPackageName(params.GPId);
        // Only a game the user clicked, not yet marked installed and now found on the device is
        // updated, so the change happens once per install; installed and claimed both become 1
        // together.
        if (stored.userClicked == 1 && stored.installed == 0 && AppUtils.isPackageExisted(getHostActivity(), params.GPId)) {
            stored.installed = 1;
            stored.claimed = 1;
            sdkInfoManager.updateStatusPromotion(stored);
        }
    }
}
