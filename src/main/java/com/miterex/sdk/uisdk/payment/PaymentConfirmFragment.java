/*
 * Reads the PhoneBill, pay type and wallet flag from its arguments in onCreate and shows the title
 * and content the previous screen prepared. On confirm it sends one phone-bill charge through
 * RequestAsyncTask. The charge type comes from ChoosePaymentTypeFragment.getChargeType, so
 * package, wallet and game purchases are told apart the same way as for card charges. A successful
 * charge moves on to PaymentNoticeFragment and logs the charged money; errors go to the shared
 * request handler.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.PaymentChargePhoneBillReq;
import com.miterex.sdk.model.res.CardRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.widget.MMTextView;

/**
 * Confirmation of a phone-bill payment (the bundle of setupBundleConfirm): the operator's phone
 * number and the coins it buys, then the charge.
 */
public class PaymentConfirmFragment extends BaseFragment {
    private PhoneBill phoneBill;
    private int payType;
    private boolean addMoreCoin;

    public static PaymentConfirmFragment newInstance() {
        return new PaymentConfirmFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen must be created with arguments; phoneBill is what charge() sends.
        phoneBill = (PhoneBill) getArguments().getSerializable(ARG_PHONE_BILL);
        payType = getArguments().getInt(ARG_PAY_TYPE);
        addMoreCoin = getArguments().getBoolean(ADD_MORE_COIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bundle must hold the title and content under these exact keys, "ARG_TITLE" and
        // "ARG_CONTENT".
        setTitle(view.findViewById(R.id.title), getArguments().getString("ARG_TITLE"));
        ((MMTextView) view.findViewById(R.id.txtContent)).setMyanmarText(getArguments().getString("ARG_CONTENT"));
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
    }

    private void charge() {
        PaymentChargePhoneBillReq req = new PaymentChargePhoneBillReq(sdkInfoManager.getMytoken(), MiteRexSDK.getInstance().getServerID(),
                phoneBill.name, ChoosePaymentTypeFragment.getChargeType(getHostActivity(), addMoreCoin), getHostActivity().getCurrentPackageName());
        new RequestAsyncTask<>(getHostActivity(), CardRes.class, new RequestAsyncTask.OnRequestResponse<CardRes>() {
            @Override
            public void onSuccess(CardRes res) {
                // The notice shows the operator's display name and the total wallet coins from the
                // response, and carries payType on to the game's result.
                getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, setupBundleNotice(
                        phoneBill.displayName, res.getReturnMessage(), 0, false, res.getTotalWalletCoin(), payType));
                logPurchase(res.getMoney());
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }
}
