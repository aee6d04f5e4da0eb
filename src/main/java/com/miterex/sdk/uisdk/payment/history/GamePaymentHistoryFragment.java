/*
 * Shows the player's game payment transactions as a list that loads more pages as the user
 * scrolls. onViewCreated attaches an EndlessScrollListener and a loading footer, then requests the
 * first page. Each bottom-of-list callback requests the page held in the page field. Each
 * successful response adds its rows to one shared list and stores the server's next page number,
 * which decides whether another page is fetched or the footer is removed.
 */
package com.miterex.sdk.uisdk.payment.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.payment.PaymentTransaction;
import com.miterex.sdk.model.req.GamePaymentHistoryReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.uisdk.adapter.GameTransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GamePaymentHistoryFragment extends BaseFragment implements EndlessScrollListener.BottomListener{

    /**
     * Page to request next. It starts at 1 and is replaced by each non-empty response's
     * getNextPage(); call() fetches only while it is above 0.
     */
    private int page = 1;
    /**
     * Rows asked for per request.
     */
    private int limit = 40;
    private ListView listView;
    private TextView tvStatus;
    /**
     * Owns every row loaded so far. The adapter is built over this same list object, so it must be
     * added to, never replaced.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private View footerView;
    private GameTransactionAdapter gameTransactionAdapter;
    public GamePaymentHistoryFragment() {

    }

    public static Fragment newInstance() {
        Fragment fragment = new GamePaymentHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_payment_history,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title),getString(R.string.game_payment_history));
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);
        listView = (ListView) view.findViewById(R.id.listView);
        tvStatus = (TextView) view.findViewById(R.id.status);
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        // The footer is added here before any adapter exists. The adapter is set later in the
        // response callback, which keeps footer-before-adapter order for older ListView versions.
        listView.addFooterView(footerView);
        displayTransactionList();
    }

    private void displayTransactionList() {
        GamePaymentHistoryReq req = new GamePaymentHistoryReq(sdkInfoManager.getMytoken(),"transaction",page, limit);
        RequestAsyncTask requestAsyncTask = new RequestAsyncTask<GamePaymentHistoryRes>(getHostActivity(), GamePaymentHistoryRes.class, new RequestAsyncTask.OnRequestResponse<GamePaymentHistoryRes>() {
            @Override
            public void onSuccess(GamePaymentHistoryRes gamePaymentHistoryRes) {
                // A null response, a null list or an empty list shows the status text and drops
                // the footer. page is left as it was, so a later bottom callback asks for the same
                // page again.
                if (gamePaymentHistoryRes == null ||
                    gamePaymentHistoryRes.getPaymentTransactionList() == null ||
                    (gamePaymentHistoryRes.getPaymentTransactionList().size() == 0)) {
                        // no more data
                    tvStatus.setVisibility(View.VISIBLE);
                    removeFooter();
                } else {
                    tvStatus.setVisibility(View.GONE);
                    // Example: page 1 returns nextPage 2, so the next scroll loads page 2; if the
                    // server returns 0, call() removes the footer instead of loading.
                    page = gamePaymentHistoryRes.getNextPage();
                    MiteRexSDKDebug.logMessage("page = " + page);
                    // Pages accumulate in paymentTransactionList. The first page sets the adapter
                    // over it, and later pages only refresh it, so the list keeps its place.
                    paymentTransactionList.addAll(gamePaymentHistoryRes.getPaymentTransactionList());
                    if (gameTransactionAdapter == null) {
                        gameTransactionAdapter = new GameTransactionAdapter(getHostActivity(),paymentTransactionList);
                        listView.setAdapter(gameTransactionAdapter);
                    } else {
                        gameTransactionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                removeFooter();
                handleCommonErrorRequest(errorRes);
            }
        });
        // Loading display is off for paging requests, so scrolling does not bring up the task's
        // loading indicator.
        requestAsyncTask.setShowLoading(false);
        requestAsyncTask.execute(req);
    }

    private void removeFooter (){
        // The footer removal is posted to the host activity's handler instead of being done
        // inline. It runs later on that handler's thread, and it is skipped when no footer was
        // made.
        getHostActivity().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (footerView != null)
                    listView.removeFooterView(footerView);
            }
        });
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void call(int nextPage) {
        // The nextPage argument is not used; only the fragment's own page field decides between
        // fetching and removing the footer.
        MiteRexSDKDebug.logMessage(String.valueOf(page));
        if (page > 0) {
            displayTransactionList();
        } else {
            removeFooter();
        }
    }
}
