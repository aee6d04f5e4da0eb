/*
 * Builds the payment option list from the stored payment-gate JSON and routes each choice. The
 * wallet option first fetches the wallet balance, a top-up card option opens the serial and PIN
 * form, and a phone operator option goes to PaymentConfirmFragment. Each option button is tagged
 * through a setTagFor… call with its gate entry, and one shared click listener branches on whether
 * the tag is a Wallet, TopUpCard or PhoneBill. payType is forwarded in every bundle this screen
 * builds, while addMoreCoin is forwarded only to the phone-bill confirmation. Successful charges
 * lead to PaymentNoticeFragment and call logPurchase with the charged money.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.PaymentChargeCardReq;
import com.miterex.sdk.model.req.PaymentChargeWalletReq;
import com.miterex.sdk.model.req.PaymentWalletRemainCoinReq;
import com.miterex.sdk.model.res.CardRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.history.GamePaymentHistoryFragment;
import com.miterex.sdk.uisdk.payment.history.MyCoinHistoryFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.uisdk.payment.model.Wallet;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Choice of how to pay, one option per gate of the stored payment gate: the wallet, each top-up
 * card and each phone operator. With a package (LoginActivity.isPaymentWithPackage) the package is
 * bought; without, coins are bought for the game, or for the wallet with ADD_MORE_COIN.
 */
public class ChoosePaymentTypeFragment extends BaseFragment {
    /**
     * Read from the arguments and only forwarded; this screen never branches on it.
     */
    private int payType;
    /**
     * When true, coins are bought for the wallet. This hides the wallet option, uses wallet
     * exchange rates for phone bills, and gives the WALLET charge type unless a package is bought.
     */
    private boolean addMoreCoin;
    private View cardForm;
    private MMTextView cardTitle;
    private EditText txtSerial;
    private EditText txtPin;
    /**
     * The card chosen last. It stays null until a card option is tapped, and chargeCard checks it
     * before sending.
     */
    private TopUpCard selectedCard;

    public static ChoosePaymentTypeFragment newInstance() {
        return new ChoosePaymentTypeFragment();
    }

    /**
     * What a charge buys: the package, coins for the wallet, or coins for the game.
     */
    static String getChargeType(LoginActivity activity, boolean addMoreCoin) {
        // A package purchase wins over addMoreCoin: with a package, GAME_PACKAGE is returned even
        // when ADD_MORE_COIN is true.
        if (activity.isPaymentWithPackage())
            return Constant.CHARGE_TYPE.GAME_PACKAGE;
        return addMoreCoin ? Constant.CHARGE_TYPE.WALLET : Constant.CHARGE_TYPE.GAME_COIN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, payType stays 0 and addMoreCoin stays false, which gives GAME_COIN
        // unless a package is bought.
        if (getArguments() != null) {
            payType = getArguments().getInt(ARG_PAY_TYPE);
            addMoreCoin = getArguments().getBoolean(ADD_MORE_COIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_payment_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.payment));
        PaymentPackageInfoRes packageInfo = getHostActivity().getPackageInfo();
        // The package line is set only when a package is bought and its info is loaded. Otherwise
        // the view is left as the layout declares it.
        if (getHostActivity().isPaymentWithPackage() && packageInfo != null) {
            MMTextView txtPackage = (MMTextView) view.findViewById(R.id.packageInfo);
            txtPackage.setVisibility(View.VISIBLE);
            // The price goes through format. For example, a price of 1500.0 shows as "1500" and
            // 1500.456 shows as "1500.46", followed by the stored currency and the package's
            // coins.
            txtPackage.setMyanmarText(messageStorage.getStringFormat(R.string.package_info, packageInfo.getName(),
                    format(packageInfo.getPrice()), sdkInfoManager.getCurrency(), String.valueOf(packageInfo.getCoin())));
        }
        cardForm = view.findViewById(R.id.cardForm);
        cardTitle = (MMTextView) view.findViewById(R.id.cardTitle);
        txtSerial = (EditText) view.findViewById(R.id.txtSerial);
        txtPin = (EditText) view.findViewById(R.id.txtPin);
        // The card form views are bound before the options are added, because a card option's
        // click writes to cardTitle and cardForm.
        addOptions((LinearLayout) view.findViewById(R.id.paymentOptions));

        view.findViewById(R.id.btnChargeCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeCard();
            }
        });
        view.findViewById(R.id.btnWalletHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().setView(MyCoinHistoryFragment.newInstance(), true, null);
            }
        });
        view.findViewById(R.id.btnGameHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().setView(GamePaymentHistoryFragment.newInstance(), true, null);
            }
        });
    }

    /**
     * The pattern "#.##" rounds to at most two decimals and drops trailing zeros: 2.0 gives "2",
     * 2.5 gives "2.5" and 2.456 gives "2.46".
     */
    private static String format(double value) {
        return new DecimalFormat("#.##").format(value);
    }

    private String withRate(String name, double rate) {
        // A rate equal to Integer.MIN_VALUE shows the bare name. Any other rate, such as 1.5, is
        // formatted to "1.5" and joined to the name through the payment_rate text.
        return rate == Integer.MIN_VALUE ? name : messageStorage.getStringFormat(R.string.payment_rate, name, format(rate));
    }

    private void addOptions(LinearLayout options) {
        // If no gate is stored, the list is left empty.
        JSONObject gate = sdkInfoManager.getPaymentGate();
        if (gate == null)
            return;
        JSONObject wallet = gate.optJSONObject("wallet");
        // Coins added to the wallet can't come from the wallet.
        if (wallet != null && !addMoreCoin) {
            setTagForWallet(addOption(options, withRate(wallet.optString("displayName"), AppUtils.getGameExchangeRatePaymentTypeMyCoin())), wallet);
        }
        // A missing topUpCard object or child array gives no card options. The same holds for
        // phoneBill below.
        JSONArray cards = gate.optJSONObject("topUpCard") != null ? gate.optJSONObject("topUpCard").optJSONArray("child") : null;
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            // Card options show their displayName with no rate.
            setTagForTopupCardView(addOption(options, card.optString("displayName")), card);
        }
        JSONArray phoneBills = gate.optJSONObject("phoneBill") != null ? gate.optJSONObject("phoneBill").optJSONArray("child") : null;
        for (int i = 0; phoneBills != null && i < phoneBills.length(); i++) {
            JSONObject phoneBill = phoneBills.optJSONObject(i);
            String name = phoneBill.optString("name");
            // Phone-bill rates depend on the target: wallet rates when adding coins to the wallet,
            // game rates otherwise. confirmPhoneBill makes the same choice when it counts coins.
            double rate = addMoreCoin ? AppUtils.getWalletExchangeRateByPaymentTypePhoneBill(name)
                    : AppUtils.getGameExchangeRatePaymentTypePhoneBill(name);
            setTagForPhoneBillView(addOption(options, withRate(phoneBill.optString("displayName"), rate)), phoneBill);
        }
    }

    private View addOption(LinearLayout options, String text) {
        // The view is inflated with the options list as parent but not attached, so its layout
        // params come from the list. addView attaches it below.
        MMButtonView option = (MMButtonView) mInflater.inflate(R.layout.item_payment_option, options, false);
        option.setMyanmarText(text);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time. It is set by the setTagFor… call right after
                // addOption returns, before any click can happen.
                Object tag = v.getTag();
                if (tag instanceof Wallet) {
                    payByWallet();
                } else if (tag instanceof TopUpCard) {
                    // Choosing a card only opens the form, and the charge waits for the chargeCard
                    // button. A later card tap replaces selectedCard.
                    selectedCard = (TopUpCard) tag;
                    cardTitle.setMyanmarText(selectedCard.displayName);
                    cardForm.setVisibility(View.VISIBLE);
                } else if (tag instanceof PhoneBill) {
                    confirmPhoneBill((PhoneBill) tag);
                }
            }
        });
        options.addView(option);
        return option;
    }

    /**
     * The balance request runs first in both branches. With a package, its result is unused and
     * the package is charged straight from the wallet; otherwise the balance goes to
     * WalletConvertIntoGameFragment.
     */
    private void payByWallet() {
        new RequestAsyncTask<>(getHostActivity(), PaymentWalletRemainCoinRes.class, new RequestAsyncTask.OnRequestResponse<PaymentWalletRemainCoinRes>() {
            @Override
            public void onSuccess(PaymentWalletRemainCoinRes res) {
                if (getHostActivity().isPaymentWithPackage()) {
                    chargePackageFromWallet();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(WalletConvertIntoGameFragment.ARG_BALANCE, res.getWalletCoin());
                    bundle.putInt(ARG_PAY_TYPE, payType);
                    getHostActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(new PaymentWalletRemainCoinReq(sdkInfoManager.getMytoken()));
    }

    private void chargePackageFromWallet() {
        PaymentPackageInfoRes packageInfo = getHostActivity().getPackageInfo();
        PaymentChargeWalletReq req = new PaymentChargeWalletReq(sdkInfoManager.getMytoken(), MiteRexSDK.getInstance().getServerID(),
                Constant.CHARGE_TYPE.GAME_PACKAGE, getHostActivity().getCurrentPackageName(), packageInfo != null ? packageInfo.getCoin() : 0);
        new RequestAsyncTask<>(getHostActivity(), PaymentChargeWalletRes.class, new RequestAsyncTask.OnRequestResponse<PaymentChargeWalletRes>() {
            @Override
            public void onSuccess(PaymentChargeWalletRes res) {
                getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, setupBundleNotice(
                        messageStorage.getString(R.string.miterex_wallet), res.getReturnMessage(), 0, false, res.getWalletCoin(), payType));
                logPurchase(res.getMoney());
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }

    private void chargeCard() {
        final String serial = txtSerial.getText().toString().trim();
        String pin = txtPin.getText().toString().trim();
        // Serial and PIN are both trimmed. If no card is chosen or either field is empty, the
        // fill-all-fields message shows and no request is sent.
        if (selectedCard == null || Utils.isEmpty(serial) || Utils.isEmpty(pin)) {
            showMessage(messageStorage.getString(R.string.fill_all_fields));
            return;
        }
        // The charge type follows getChargeType, and the current package name is sent in every
        // case, not only for package purchases.
        PaymentChargeCardReq req = new PaymentChargeCardReq(sdkInfoManager.getMytoken(), MiteRexSDK.getInstance().getServerID(),
                selectedCard.name, serial, pin, getChargeType(getHostActivity(), addMoreCoin), getHostActivity().getCurrentPackageName());
        new RequestAsyncTask<>(getHostActivity(), CardRes.class, new RequestAsyncTask.OnRequestResponse<CardRes>() {
            @Override
            public void onSuccess(CardRes res) {
                getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, setupBundleNotice(
                        selectedCard.displayName, res.getReturnMessage(), 0, false, res.getTotalWalletCoin(), payType));
                logPurchase(res.getMoney());
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }

    /**
     * The operator bills a package at its price, and coins at its own amount.
     */
    private void confirmPhoneBill(PhoneBill phoneBill) {
        int coin;
        PaymentPackageInfoRes packageInfo = getHostActivity().getPackageInfo();
        // With a package and its info loaded, the package's coins are shown as they are.
        if (getHostActivity().isPaymentWithPackage() && packageInfo != null) {
            coin = packageInfo.getCoin();
        } else {
            double rate = addMoreCoin ? AppUtils.getWalletExchangeRateByPaymentTypePhoneBill(phoneBill.name)
                    : AppUtils.getGameExchangeRatePaymentTypePhoneBill(phoneBill.name);
            // Otherwise the coins are the gate amount times the rate, with a negative rate counted
            // as 0. For example, amount 1000 at rate 1.5 gives 1500, and 999 at 1.25 gives 1248
            // because the cast drops the fraction.
            coin = (int) (getPhoneBillAmount(phoneBill.name) * Math.max(rate, 0));
        }
        // A null phone number selects the confirmation text that has no number in it.
        String phoneNumber = AppUtils.getPhoneNumberByPBName(phoneBill.name);
        String content = phoneNumber == null
                ? messageStorage.getStringFormat(R.string.phone_bill_confirm_no_number, String.valueOf(coin))
                : messageStorage.getStringFormat(R.string.phone_bill_confirm, phoneNumber, String.valueOf(coin));
        // payType and addMoreCoin are added to the confirm bundle so the next screen can pick the
        // charge type and pass on the pay type.
        Bundle bundle = setupBundleConfirm(phoneBill.displayName, content, coin, phoneBill);
        bundle.putInt(ARG_PAY_TYPE, payType);
        bundle.putBoolean(ADD_MORE_COIN, addMoreCoin);
        getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
    }

    /**
     * Finds the amount of the named operator among the gate's phoneBill children; an unmatched
     * name gives 0, and so 0 coins. It reads phoneBill and child without checks, so both must
     * exist, as they did when the option was built.
     */
    private int getPhoneBillAmount(String name) {
        JSONObject gate = sdkInfoManager.getPaymentGate();
        JSONArray phoneBills = gate.optJSONObject("phoneBill").optJSONArray("child");
        for (int i = 0; i < phoneBills.length(); i++) {
            if (name.equals(phoneBills.optJSONObject(i).optString("name")))
                return phoneBills.optJSONObject(i).optInt("amount");
        }
        return 0;
    }
}
