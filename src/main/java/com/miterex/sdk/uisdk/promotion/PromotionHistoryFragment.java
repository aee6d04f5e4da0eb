/*
 * Lists promotion history in one of two modes, chosen by whether the arguments carry a promotion
 * id. Without an id it loads the tag request once, and each row opens a new instance of this
 * fragment for that row's promotion. With an id it loads pages of LIMIT entries and asks for the
 * next one when EndlessScrollListener reports the bottom through call. Both modes go through load,
 * which adds the entries to historyList, refreshes the adapter and stores the next page the server
 * returns.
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
import com.miterex.sdk.model.local.promotion.PromotionHistory;
import com.miterex.sdk.model.req.MiteRexReq;
import com.miterex.sdk.model.req.PromotionHistoryReq;
import com.miterex.sdk.model.req.PromotionHistoryTagReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionHistoryRes;
import com.miterex.sdk.uisdk.adapter.PromotionHistoryAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotion history. Without PROMOTION_ID it lists the promotions that have history; with it, the
 * history of that promotion, a page at a time.
 */
public class PromotionHistoryFragment extends BaseFragment implements EndlessScrollListener.BottomListener {
    /**
     * Page size sent with each request for a single promotion.
     */
    private static final int LIMIT = 20;
    private String promotionId;
    /**
     * Starts at 1 and is replaced by each response's next page; call stops loading once it reaches
     * zero or less.
     */
    private int page = 1;
    private ListView listView;
    private View tvStatus;
    /**
     * The adapter was built on this list, and load appends to it, so pages build up and are never
     * cleared.
     */
    private final List<PromotionHistory> historyList = new ArrayList<>();
    private PromotionHistoryAdapter adapter;

    public static PromotionHistoryFragment newInstance() {
        return new PromotionHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promotionId = getArguments().getString(PromotionDetailFragment.PROMOTION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.promotion_history));
        listView = (ListView) view.findViewById(R.id.listView);
        tvStatus = view.findViewById(R.id.status);
        adapter = new PromotionHistoryAdapter(getHostActivity(), historyList);
        listView.setAdapter(adapter);
        // Rows stand for promotions only in this mode, so only here does a tap open another
        // history screen.
        if (promotionId == null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PromotionDetailFragment.PROMOTION_ID, historyList.get(position).promotionId);
                    getHostActivity().setView(PromotionHistoryFragment.newInstance(), true, bundle);
                }
            });
            load(new PromotionHistoryTagReq(sdkInfoManager.getMytoken()));
        } else {
            // Endless scrolling is set up only for a single promotion, since the tag request sends
            // no page.
            EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
            endlessScrollListener.setCheckBottomListener(this);
            listView.setOnScrollListener(endlessScrollListener);
            load(new PromotionHistoryReq(sdkInfoManager.getMytoken(), promotionId, page, LIMIT));
        }
    }

    private void load(MiteRexReq req) {
        new RequestAsyncTask<>(getHostActivity(), PromotionHistoryRes.class, new RequestAsyncTask.OnRequestResponse<PromotionHistoryRes>() {
            @Override
            public void onSuccess(PromotionHistoryRes res) {
                // Set by every response, including the tag request's, though only call reads it.
                page = res.getNextPage();
                historyList.addAll(res.getHistoryList());
                adapter.notifyDataSetChanged();
                // The status view shows while the built-up list is empty, for example after a
                // first page with no entries.
                tvStatus.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }

    @Override
    public void call(int nextPage) {
        // Pages are requested only while page is positive, so a response whose next page is 0 ends
        // the scrolling.
        if (page > 0) {
            load(new PromotionHistoryReq(sdkInfoManager.getMytoken(), promotionId, page, LIMIT));
        }
    }
}
