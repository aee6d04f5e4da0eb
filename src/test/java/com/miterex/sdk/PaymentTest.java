/*
 * Walks the SDK's payment screens: buying a package, charging cards and phone bills, converting
 * wallet coin and paging through histories. The default server refuses charges, so tests that need
 * a successful one call usePaidServer first. topUpWallet and payByCards then feed coin through
 * syncReq, without any UI, before a screen opens, and choose, payByCard and payForPackage drive
 * the screens. Results are read from screen texts, dialogs, the game's log and the requests the
 * server received.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.CoinEvent;
import com.miterex.sdk.model.req.PaymentChargeCardReq;
import com.miterex.stub.MiteRexServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends SdkTestCase {

    /** The billing provider takes every charge, in these tests only. */
    private void usePaidServer() throws Exception {
        // An anonymous MiteRexServer with charge overridden to accept, started with serve() and
        // passed to useServer in place of the default server.
        useServer(new MiteRexServer(0, MiteRexServer.readDefaultData()) {
            @Override
            protected boolean charge(String userId, String gate, int amount) {
                return true;
            }
        }.serve());
    }

    private void topUpWallet(int cards) {
        // Each card is a "wallet" charge; the expectations in the wallet tests fit one card
        // putting 1000 coin in the wallet: 1000 - 100 = 900 for the package, 1000 - 10 = 990 for
        // the conversion.
        payByCards(cards, "wallet");
    }

    private void payByCards(int cards, String chargeType) {
        for (int i = 0; i < cards; i++) {
            // Serial and pin come from the loop index, e.g. chargeType "wallet" with i = 0 gives
            // serial "wallet0" and pin "PIN0", so cards sent in one call never share a serial.
            NetworkManager.getInstance().syncReq(new PaymentChargeCardReq(SDKInfoManager.getInstance().getMytoken(), "1",
                    "mpt_card", chargeType + i, "PIN" + i, chargeType, ""));
        }
    }

    private static void choose(LoginActivity screen, String option) {
        ViewGroup options = screen.findViewById(R.id.paymentOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Options are matched by text prefix and the first match wins, so a prefix must single
            // out one option.
            if (((TextView) options.getChildAt(i)).getText().toString().startsWith(option)) {
                click(options.getChildAt(i));
                return;
            }
        }
        // Reached only when no option matched, so the test fails naming the option it looked for.
        throw new AssertionError("no option " + option);
    }

    private LoginActivity payForPackage() {
        MiteRexSDK.getInstance().showPaymentWithPackageID(game, "gold_100");
        return startNextScreen(game);
    }

    private LoginActivity payByCard(LoginActivity screen) {
        choose(screen, "MPT top-up card");
        type(screen, R.id.txtSerial, "123456789");
        type(screen, R.id.txtPin, "987654321");
        click(screen, R.id.btnChargeCard);
        return screen;
    }

    @Test
    public void unpaidWalletRefusesThePackage() {
        quickLogin();
        LoginActivity screen = payForPackage();
        assertTrue(text(screen, R.id.packageInfo).startsWith("100 gold: 1000 MMK (100 coin)"));
        // No top-up was made, so the wallet cannot cover the package's 100 coin.
        choose(screen, "MiteRex Wallet");
        assertTrue(dialogText().contains("You do not have enough coin in your wallet."));
        // A refused wallet payment must not report a result to the game.
        assertFalse(gameLog().contains("onPaymentResult"));
    }

    @Test
    public void paidPackageFromTheWalletReachesTheGame() throws Exception {
        usePaidServer();
        quickLogin();
        topUpWallet(1);
        LoginActivity screen = payForPackage();
        choose(screen, "MiteRex Wallet");
        assertEquals("You paid 100 coin from your wallet.", text(screen, R.id.txtContent));
        assertEquals("Wallet: 900 coin", text(screen, R.id.txtWalletCoin));
        click(screen, R.id.btnConfirm);
        returnToGame(screen);
        assertTrue(gameLog().contains("onPaymentResult true"));
    }

    @Test
    public void unsoldPackageShowsTheErrorBeforeClosing() {
        quickLogin();
        MiteRexSDK.getInstance().showPaymentWithPackageID(game, "no_such_package");
        LoginActivity screen = startNextScreen(game);
        assertTrue(dialogText().contains("This package is not sold."));
        // The error dialog shows while the screen is still alive; the screen finishes only once
        // the dialog's button is pressed.
        assertFalse(screen.isFinishing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialog));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPaymentGateBeforeAnyConfig() {
        startGame();
        // After startGame alone, no payment gate is stored yet.
        assertNull(SDKInfoManager.getInstance().getPaymentGate());
    }

    @Test
    public void unpaidCardIsRefused() {
        quickLogin();
        // Without usePaidServer, the server's charge refuses the card.
        payByCard(openScreen(new CoinEvent()));
        assertTrue(dialogText().contains("The card could not be charged."));
    }

    @Test
    public void paidCardIsNoticedWithItsCoins() throws Exception {
        usePaidServer();
        quickLogin();
        LoginActivity screen = payByCard(openScreen(new CoinEvent()));
        assertEquals("You paid 1000 and got 10000 coin.", text(screen, R.id.txtContent));
        // A card bought from the coin screen is sent with chargeType game_coin, unlike the wallet
        // charges that topUpWallet sends.
        assertEquals("game_coin", requests("payment.chargeCard").get(0).get("chargeType"));
        click(screen, R.id.btnConfirm);
        returnToGame(screen);
        assertTrue(gameLog().contains("onPaymentResult true"));
    }

    @Test
    public void phoneBillConfirmationShowsTheStoredNumber() {
        quickLogin();
        MiteRexSDK.getInstance().login(game);
        startNextScreen(game);
        LoginActivity screen = openScreen(new CoinEvent());
        choose(screen, "MPT phone bill");
        // The confirmation must show the number the SDK holds for the account; after confirming,
        // the operator still refuses the payment.
        assertEquals("Your phone bill pays through 09400000001. You get 8000 coin.", text(screen, R.id.txtContent));
        click(screen, R.id.btnConfirm);
        assertTrue(dialogText().contains("The operator did not take the payment."));
    }

    @Test
    public void convertingMoreThanTheBalanceIsRefused() {
        quickLogin();
        LoginActivity screen = openScreen(new CoinEvent());
        choose(screen, "MiteRex Wallet");
        type(screen, R.id.txtNumCoin, "10");
        // The wallet is empty, so converting 10 coin is refused on the device and no
        // payment.chargeWallet request is sent.
        click(screen, R.id.btnConfirm);
        assertTrue(dialogText().contains(screen.getString(R.string.not_enough_coin_to_convert)));
        assertTrue(requests("payment.chargeWallet").isEmpty());
        // Coin added to the wallet can't come from the wallet.
        click(screen, R.id.btnAddMoreCoin);
        ViewGroup options = top(screen).findViewById(R.id.paymentOptions);
        assertEquals(4, options.getChildCount());
        assertTrue(((TextView) options.getChildAt(0)).getText().toString().startsWith("MPT top-up card"));
    }

    @Test
    public void emptyHistoryShowsItsStatus() {
        quickLogin();
        LoginActivity screen = openScreen(new CoinEvent());
        click(screen, R.id.btnWalletHistory);
        // With no payments made, the balance reads zero and the status view is shown.
        assertEquals("0 Coin", text(screen, R.id.balance));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status).getVisibility());
    }

    @Test
    public void historiesLoadPageByPage() throws Exception {
        usePaidServer();
        quickLogin();
        // 41 charges of each type give each history one full page of 40 rows and a single row on
        // the next page.
        topUpWallet(41);
        payByCards(41, "game_coin");
        for (int history : new int[]{R.id.btnGameHistory, R.id.btnWalletHistory}) {
            LoginActivity screen = openScreen(new CoinEvent());
            click(screen, history);
            ListView list = top(screen).findViewById(R.id.listView);
            assertEquals(40, list.getAdapter().getCount() - list.getFooterViewsCount());
            // Selecting the last position, footer included, scrolls to the end and starts the next
            // page request; idle lets it finish.
            list.setSelection(list.getCount() - 1);
            idle();
            // The second page adds its row to the first page's rows, and the list keeps its place.
            assertEquals(41, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertTrue(list.getFirstVisiblePosition() > 0);
        }
        // Requests are in order: the game history's first and second pages, then the wallet
        // history's, so index 1 is the game history's second page.
        assertEquals("2", requests("payment.history").get(1).get("page"));
    }

    @Test
    public void conversionNoticeShowsTheWalletBalance() throws Exception {
        usePaidServer();
        quickLogin();
        topUpWallet(1);
        LoginActivity screen = openScreen(new CoinEvent());
        choose(screen, "MiteRex Wallet");
        type(screen, R.id.txtNumCoin, "10");
        click(screen, R.id.btnConfirm);
        assertEquals("Wallet: 990 coin", text(screen, R.id.txtWalletCoin));
    }
}
