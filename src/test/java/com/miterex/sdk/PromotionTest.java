/*
 * Drives the promotion screens: the promotion list and its list of promoted apps, a detail opened
 * from a notification id, code entry, sharing a reference code, the lucky wheel, claiming rewards
 * and the claim history. Every test logs in with loginWithoutWelcome, so no reward has been
 * claimed yet. Some tests first edit a copy of defaultData and start a MiteRexServer with it.
 * Promoted games are marked installed through Robolectric's shadow package manager.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.PromotionEvent;
import com.miterex.sdk.uisdk.dialog.InputPromotionDialog;
import com.miterex.sdk.uisdk.dialog.RewradDialog;
import com.miterex.stub.MiteRexServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromotionTest extends SdkTestCase {

    /** Logged in without the welcome, so that no reward is claimed yet. */
    private void loginWithoutWelcome() {
        startGame();
        click(startNextScreen(game), R.id.btnQuickLogin);
    }

    private LoginActivity openDetail(String promotionId) {
        NotifyPromotionEvent event = new NotifyPromotionEvent();
        // The detail to open is chosen only by the promotion id set on the event.
        event.setPromotionId(promotionId);
        return openScreen(event);
    }

    private static String rowAction(LoginActivity screen) {
        ListView apps = screen.findViewById(R.id.listViewApp);
        // Reads the action label of the first promoted-app row, whose text follows the app's
        // install and claim state.
        return ((TextView) apps.getChildAt(0).findViewById(R.id.promotionAction)).getText().toString();
    }

    @Test
    public void listShowsThePromotions() {
        loginWithoutWelcome();
        LoginActivity screen = openScreen(new PromotionEvent());
        ListView list = screen.findViewById(R.id.listView);
        // The default promotions split into four in the main list and one promoted app, the entry
        // at index 4 that reusedRowOfAGameNotInstalledSaysInstall copies.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewApp)).getAdapter().getCount());
        clickItem(list, 1);
        assertEquals("Friend code", ((TextView) top(screen).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void detailOpensFromANotificationId() {
        loginWithoutWelcome();
        LoginActivity screen = openDetail("friend_code");
        assertEquals("Friend code", text(screen, R.id.title));
        assertEquals("Enter the code of a friend who invited you.", text(screen, R.id.txtDescription));
        assertEquals("Enter code", text(screen, R.id.btnAction));
    }

    private static void enterCode(LoginActivity screen, String code) {
        click(screen, R.id.btnAction);
        // The cast fails unless the last dialog shown is the code input dialog that btnAction
        // opens.
        InputPromotionDialog dialog = (InputPromotionDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputCode)).setText(code);
        click(dialog.findViewById(R.id.confirm));
    }

    @Test
    public void codeIsCheckedByTheServer() {
        loginWithoutWelcome();
        LoginActivity screen = openDetail("friend_code");
        // A rejected code and then an accepted one go through the same detail screen, so a refusal
        // must leave the action usable.
        enterCode(screen, "NOPE");
        assertTrue(dialogText().contains("This code is not valid."));
        enterCode(screen, "WELCOME2026");
        assertTrue(dialogText().contains("You received 20 gold."));
    }

    @Test
    public void referenceCodeIsShownAndShared() {
        loginWithoutWelcome();
        LoginActivity screen = openDetail("invite_friends");
        // The screen must show "REF" plus the user's ID in upper case; an ID of "ab1" would give
        // "REFAB1".
        String code = "REF" + com.miterex.sdk.internal.storage.SDKInfoManager.getInstance().getMyID().toUpperCase();
        assertEquals("Your reference code: " + code, text(screen, R.id.txtReferenceCode));
        click(screen, R.id.btnAction);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser, and the text to share sits in the Intent held in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/invite"));
    }

    @Test
    public void promotedGameGoesFromDownloadToClaimToOpen() {
        loginWithoutWelcome();
        LoginActivity screen = openScreen(new PromotionEvent());
        assertEquals("Install", rowAction(screen));
        click(((ListView) screen.findViewById(R.id.listViewApp)).getChildAt(0).findViewById(R.id.promotionAction));
        // Before the game is installed, the row's action starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.othergame";
        shadowOf(game.getPackageManager()).installPackage(installed);
        // A new promotion screen is opened so the row is built again with the package installed,
        // and its label becomes Claimed Gift.
        screen = openScreen(new PromotionEvent());
        assertEquals("Claimed Gift", rowAction(screen));
        click(((ListView) screen.findViewById(R.id.listViewApp)).getChildAt(0).findViewById(R.id.promotionAction));
        assertTrue(dialogText().contains("You received 100 gold."));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialog));
        // Once the reward dialog is dismissed, the claimed row says Open.
        assertEquals("Open", rowAction(screen));
    }

    @Test
    public void reusedRowOfAGameNotInstalledSaysInstall() throws Exception {
        JSONObject data = defaultData();
        // Copies the promoted-app entry at index 4 and points the copy at a second package that
        // stays uninstalled, so row 0 is installed and row 1 is not.
        JSONObject second = new JSONObject(data.getJSONArray("promotions").getJSONObject(4).toString());
        second.put("id", "install_second_game");
        second.getJSONArray("condition").getJSONObject(0).getJSONObject("params").put("GPId", "com.example.secondgame");
        data.getJSONArray("promotions").put(second);
        useServer(MiteRexServer.start(0, data.toString()));
        loginWithoutWelcome();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.othergame";
        shadowOf(game.getPackageManager()).installPackage(installed);
        ListView apps = openScreen(new PromotionEvent()).findViewById(R.id.listViewApp);
        // Row 1 is built with row 0's view as convertView, so the installed game's label must be
        // replaced by Install.
        View row = apps.getAdapter().getView(1, apps.getAdapter().getView(0, null, apps), apps);
        assertEquals("Install", ((TextView) row.findViewById(R.id.promotionAction)).getText().toString());
    }

    @Test
    public void reusedRowOfAPromotionWithoutDescriptionShowsTheNextName() throws Exception {
        JSONObject data = defaultData();
        // The first promotion loses its description; its row view is then reused for row 1, which
        // must show its name, visible and set to Friend code.
        data.getJSONArray("promotions").getJSONObject(0).remove("description");
        useServer(MiteRexServer.start(0, data.toString()));
        loginWithoutWelcome();
        ListView list = openScreen(new PromotionEvent()).findViewById(R.id.listView);
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.promotionName).getVisibility());
        assertEquals("Friend code", ((TextView) row.findViewById(R.id.promotionName)).getText().toString());
    }

    @Test
    public void closedConditionOffersNoAction() throws Exception {
        JSONObject data = defaultData();
        // Sets status 0 on login_reward's first condition; isShown is false when the view or any
        // ancestor is not visible, so the action must be hidden.
        data.getJSONArray("promotions").getJSONObject(0).getJSONArray("condition").getJSONObject(0).put("status", 0);
        useServer(MiteRexServer.start(0, data.toString()));
        loginWithoutWelcome();
        assertFalse(openDetail("login_reward").findViewById(R.id.btnAction).isShown());
    }

    @Test
    public void gameToInstallIsNotClaimedFromTheDetail() {
        loginWithoutWelcome();
        // Install promotions are claimed from the app list row, as in
        // promotedGameGoesFromDownloadToClaimToOpen, and their detail shows no action.
        assertFalse(openDetail("install_other_game").findViewById(R.id.btnAction).isShown());
    }

    @Test
    public void luckyWheelSpinShowsItsGift() {
        loginWithoutWelcome();
        LoginActivity screen = openDetail("lucky_round_winter");
        assertEquals("Spins left: 3", text(screen, R.id.txtLuckyCount));
        click(screen, R.id.btnAction);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewradDialog);
        assertEquals("Spins left: 2", text(screen, R.id.txtLuckyCount));
        android.view.ViewGroup gifts = screen.findViewById(R.id.luckyGifts);
        int selected = 0;
        // Exactly one gift tile must be selected after the spin, and the reward dialog must name
        // that gift.
        for (int i = 0; i < gifts.getChildCount(); i++) {
            if (gifts.getChildAt(i).isSelected()) {
                selected++;
                String gift = ((TextView) gifts.getChildAt(i).findViewById(R.id.giftName)).getText().toString();
                assertTrue(dialogText().contains("You received " + gift + "."));
            }
        }
        assertEquals(1, selected);
    }

    @Test
    public void claimShowsTheRewardOnce() {
        loginWithoutWelcome();
        LoginActivity screen = openDetail("login_reward");
        click(screen, R.id.btnAction);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewradDialog);
        assertTrue(dialogText().contains("You received 50 gold."));
        // A second claim of the same promotion must bring the already-received message instead of
        // another reward.
        click(screen, R.id.btnAction);
        assertTrue(dialogText().contains("You already received this gift."));
    }

    @Test
    public void historyListsTheEntries() {
        loginWithoutWelcome();
        // The single claim is the only history entry: the history lists one tag, and that tag
        // opens one entry.
        click(openDetail("login_reward"), R.id.btnAction);
        LoginActivity screen = openScreen(new PromotionEvent());
        click(screen, R.id.btnHistory);
        ListView tags = top(screen).findViewById(R.id.listView);
        assertEquals(1, tags.getAdapter().getCount());
        clickItem(tags, 0);
        ListView entries = top(screen).findViewById(R.id.listView);
        assertEquals(1, entries.getAdapter().getCount());
        // The entries request carries the promotion id of the tag that was clicked.
        assertEquals("login_reward", requests("promotion.history").get(0).get("promotionId"));
    }
}
