/*
 * Shows the player's wallet coin balance and a scrolling history of wallet transactions.
 * onViewCreated wires an EndlessScrollListener and a loading footer, then starts two independent
 * requests: one for the remaining coin and one for the first history page. Either may finish
 * first. History paging follows the page field. Each non-empty response appends its rows to one
 * shared list and sets page to the server's next page, and call() fetches again only while page is
 * above 0.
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
import com.miterex.sdk.model.req.PaymentWalletRemainCoinReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.adapter.MyCoinTransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.ArrayList;
import java.util.List;

public class MyCoinHistoryFragment extends BaseFragment implements EndlessScrollListener.BottomListener {
    private ListView listView;
    private TextView tvStatus;
    private MMTextView tvBalance;
    /**
     * Next history page to request. It starts at 1 and is overwritten by getNextPage() after each
     * non-empty response; a value of 0 or below stops further loading.
     */
    private int page = 1;
    private int limit = 40;
    /**
     * Accumulates every loaded row. The adapter holds this same list object, so new pages are
     * appended rather than assigned.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private View footerView;
    private MyCoinTransactionAdapter myCoinTransactionAdapter;

    public MyCoinHistoryFragment() {

    }

    public static Fragment newInstance() {
        Fragment fragment = new MyCoinHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mycoin_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.miterex_wallet));
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);
        tvBalance = (MMTextView) view.findViewById(R.id.balance);
        listView = (ListView) view.findViewById(R.id.listView);
        tvStatus = (TextView) view.findViewById(R.id.status);
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        // The footer goes on before any adapter is set; the adapter is only attached in the first
        // successful history response.
        listView.addFooterView(footerView);
        // The balance and history requests run side by side with no ordering between them, so one
        // failing does not stop the other.
        showMyCoinBalance();
        displayTransactionList();
    }

    private void showMyCoinBalance() {
        PaymentWalletRemainCoinReq req = new PaymentWalletRemainCoinReq(sdkInfoManager.getMytoken());
        // Unlike the history request, this one keeps the task's default loading setting.
        RequestAsyncTask requestAsyncTask = new RequestAsyncTask<PaymentWalletRemainCoinRes>(getHostActivity(), PaymentWalletRemainCoinRes.class, new RequestAsyncTask.OnRequestResponse<PaymentWalletRemainCoinRes>() {
            @Override
            public void onSuccess(PaymentWalletRemainCoinRes paymentWalletRemainCoinRes) {
                // The balance label is the wallet coin value from the response followed by "
                // Coin", for example 250 becomes "250 Coin".
                tvBalance.setMyanmarText(paymentWalletRemainCoinRes.getWalletCoin() + " Coin");
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        });
        requestAsyncTask.execute(req);
    }

    private void displayTransactionList() {
        // Same request type as the game payment history, but with "wallet" as its type, so this
        // list shows wallet transactions.
        GamePaymentHistoryReq req = new GamePaymentHistoryReq(sdkInfoManager.getMytoken(), "wallet", page, limit);
        RequestAsyncTask requestAsyncTask = new RequestAsyncTask<GamePaymentHistoryRes>(getHostActivity(), GamePaymentHistoryRes.class, new RequestAsyncTask.OnRequestResponse<GamePaymentHistoryRes>() {
            @Override
            public void onSuccess(GamePaymentHistoryRes gamePaymentHistoryRes) {
                // An empty, null or list-less response shows the status text and removes the
                // footer without changing page, so a later bottom callback repeats the same page
                // request.
                if (gamePaymentHistoryRes == null ||
                        gamePaymentHistoryRes.getPaymentTransactionList() == null ||
                        (gamePaymentHistoryRes.getPaymentTransactionList().size() == 0)) {
                    // no more data
                    tvStatus.setVisibility(View.VISIBLE);
                    removeFooter();
                } else {
                    tvStatus.setVisibility(View.GONE);
                    // For example, if page 1 reports nextPage 2, the next bottom callback loads
                    // page 2. If it reports 0, the next callback removes the footer instead.
                    page = gamePaymentHistoryRes.getNextPage();
                    // Pages accumulate in paymentTransactionList. The first page sets the adapter
                    // over it, and later pages only refresh it, so the list keeps its place.
                    paymentTransactionList.addAll(gamePaymentHistoryRes.getPaymentTransactionList());
                    if (myCoinTransactionAdapter == null) {
                        myCoinTransactionAdapter = new MyCoinTransactionAdapter(getHostActivity(), paymentTransactionList);
                        listView.setAdapter(myCoinTransactionAdapter);
                    } else {
                        myCoinTransactionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // On a failed page request the footer is removed before the shared error handling
                // runs, so the list stops showing its loading row.
                removeFooter();
                handleCommonErrorRequest(errorRes);
            }
        });
        requestAsyncTask.setShowLoading(false);
        requestAsyncTask.execute(req);
    }

    private void removeFooter() {
        // The footer removal is posted through the host activity's handler, so it runs after the
        // current callback returns. Nothing is removed if no footer view was made.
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
        // The nextPage argument goes unused; the decision rests on the page field kept from the
        // last response.
        MiteRexSDKDebug.logMessage(String.valueOf(page));
        if (page > 0) {
            displayTransactionList();
        } else {
            removeFooter();
        }
    }
}
