/*
 * Shows the title, HTML content and wallet balance from its arguments and sends no request of its
 * own. Its confirm button sets the host's result and finishes the host, so the result reaches
 * whichever activity started the host for a result.
 */
package com.miterex.sdk.uisdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;

/**
 * The end of a payment (the bundle of setupBundleNotice): title, content and wallet coins. Its
 * button returns to the game with RETURN_CODE OK and the pay type.
 */
public class PaymentNoticeFragment extends BaseFragment {

    public static PaymentNoticeFragment newInstance() {
        return new PaymentNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        setTitle(view.findViewById(R.id.title), args.getString("ARG_TITLE"));
        ((MMTextView) view.findViewById(R.id.txtContent)).setMyanmarTextAsHtmlContent(args.getString("ARG_CONTENT"));
        ((MMTextView) view.findViewById(R.id.txtWalletCoin)).setMyanmarText(
                messageStorage.getStringFormat(R.string.wallet_balance, String.valueOf(args.getSerializable("ARG_WALLET_COINT"))));
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Constant.Result.RETURN_CODE, Constant.Result.OK);
                // The pay type from the arguments, or 0 if it is absent, goes back to the caller.
                intent.putExtra(Constant.Result.PAYMENT_TYPE, args.getInt(ARG_PAY_TYPE));
                // The result is set before finish so that the caller receives it.
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
    }
}
