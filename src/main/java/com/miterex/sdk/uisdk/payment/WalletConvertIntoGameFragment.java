/*
 * Lets the player move coins from their wallet balance into the game, and offers a way to top the
 * wallet up first. The balance and pay type are read from the arguments in onCreate, and
 * onViewCreated shows the balance in a message and wires both buttons. Confirm parses the typed
 * amount and checks it against the balance. If the amount fits, it sends a wallet charge request
 * whose success opens PaymentNoticeFragment and logs the purchase. The add-coin button opens
 * ChoosePaymentTypeFragment and passes the same pay type on.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.PaymentChargeWalletReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.UIUtils;

public class WalletConvertIntoGameFragment extends BaseFragment {
    /**
     * Wallet balance taken from ARG_BALANCE; it is the upper limit for a conversion, and it stays
     * 0 when no arguments were supplied.
     */
    private int balance;
    public static final String ARG_BALANCE ="ARG_BALANCE";
    private TextView txtContent;
    private Button btnConfirm;
    private EditText txtNumCoin;
    private Button btnAddMoreCoin;
    /**
     * Pay type from the "ARG_PAY_TYPE" argument. It is not used here, only forwarded to the notice
     * screen and the payment-type screen.
     */
    private int payType;
    public WalletConvertIntoGameFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without arguments, so balance and payType stay 0 unless arguments are
     * set on it before onCreate runs.
     */
    public static WalletConvertIntoGameFragment newInstance() {
        WalletConvertIntoGameFragment fragment = new WalletConvertIntoGameFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With null arguments both fields keep their default of 0, and with balance 0 any positive
        // amount fails the check in the confirm handler.
        if (getArguments() != null) {
            balance = getArguments().getInt(ARG_BALANCE);
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_convert_into_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title),getString(R.string.miterex_wallet));
        // txtContent is declared as a TextView but is cast to MMTextView on the next lines, so the
        // layout's txtContent view must be an MMTextView or the cast throws ClassCastException.
        txtContent = (TextView) view.findViewById(R.id.txtContent);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        txtNumCoin = (EditText) view.findViewById(R.id.txtNumCoin);
        btnAddMoreCoin = (Button) view.findViewById(R.id.btnAddMoreCoin);
        ((MMTextView)txtContent).setMyanmarTextAsHtmlContent(MessageStorage.getInstance().getStringFormat(R.string.wallet_convert_message,Integer.toString(balance)));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric input throws NumberFormatException. The catch below
                    // asks for the field again.
                    int numConvert = Integer.parseInt(txtNumCoin.getText().toString());
                    // Only amounts above the balance are refused. With balance 100, an input of
                    // 150 shows the not-enough popup and refocuses the field, while 100 or 50 goes
                    // on to the request.
                    if (numConvert > balance) {
                        UIUtils.ShowPopupNotice(getActivity(), MessageStorage.getInstance().getString(R.string.not_enough_coin_to_convert));
                        UIUtils.clickEditText(txtNumCoin);
                        return;
                    } else {
                        // The request carries the session token, the SDK's server id, the literal
                        // "game_coin", a null fourth argument and the parsed amount.
                        PaymentChargeWalletReq req = new
                            PaymentChargeWalletReq(
                                sdkInfoManager.getMytoken(),
                                MiteRexSDK.getInstance().getServerID(),
                                "game_coin",
                                null,
                                numConvert);
                        new RequestAsyncTask<PaymentChargeWalletRes>(
                            getHostActivity(),
                            PaymentChargeWalletRes.class,
                            new RequestAsyncTask.OnRequestResponse<PaymentChargeWalletRes>() {
                                // Runs after the charge succeeds. It opens the notice screen with
                                // the server's return message, the wallet coin the response
                                // reports and the forwarded pay type, then logs the response's
                                // money value as a purchase.
                                @Override
                                public void onSuccess(PaymentChargeWalletRes paymentChargeWalletRes) {
                                    // notify user.
                                    Bundle bundle = setupBundleNotice(
                                            messageStorage.getString(R.string.miterex_wallet),
                                            paymentChargeWalletRes.getReturnMessage(),
                                            3,
                                            false,
                                            paymentChargeWalletRes.getWalletCoin(),
                                            payType);
                                    getHostActivity().setView(
                                            PaymentNoticeFragment.newInstance(),
                                            true,
                                            bundle
                                    );
                                    //logger
                                    logPurchase(paymentChargeWalletRes.getMoney());
                                }

                                @Override
                                public void onError(ErrorRes errorRes) {
                                    // Failures go to the base class's shared error handling, and
                                    // this screen stays open.
                                    handleCommonErrorRequest(errorRes);
                                }
                            }).execute(req);
                    }
                } catch (NumberFormatException ex) {
                    MiteRexSDKDebug.logMessage(ex.getMessage());
                    UIUtils.ShowPopupNotice(getActivity(), MessageStorage.getInstance().getString(R.string.fill_all_fields));
                    UIUtils.clickEditText(txtNumCoin);
                }
            }
        });

        // Opens the payment type chooser with ADD_MORE_COIN set to true, passing the current pay
        // type through unchanged.
        btnAddMoreCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ADD_MORE_COIN",true);
                bundle.putInt("ARG_PAY_TYPE",payType);
                getHostActivity().setView(
                        ChoosePaymentTypeFragment.newInstance(),
                        true,
                        bundle
                );

            }
        });

    }

    /**
     * Empty body, so this fragment does nothing extra on a back press.
     */
    @Override
    public void onBackPress() {

    }
}
