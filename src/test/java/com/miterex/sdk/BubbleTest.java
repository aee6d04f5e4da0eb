/*
 * Tests the floating bubble that the SDK adds as overlay windows over the game. The bubble is
 * there while a logged-in game is resumed, opens a menu whose items start SDK screens, shows an
 * unread-mail badge, and goes away on destroy. The helpers list overlays through
 * ShadowWindowManagerImpl and find the bubble by its icon id. The menu is the overlay whose first
 * child has an Integer tag, the event type each item carries. Banner actions, debug logging and
 * the staging domain are checked here as well.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.ResetMailBoxEvent;
import com.miterex.sdk.model.req.AppConfigReq;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BubbleTest extends SdkTestCase {

    private static List<View> overlays() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view added to the window manager; the bubble and its menu are separate entries in
        // this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static View overlay(int id) {
        for (View view : overlays()) {
            // Returns the view from the first overlay that contains the id, or null when none
            // does, as while the game is paused.
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    private static ViewGroup openMenu() {
        // The click goes to the root view of the bubble's window, not to the icon itself.
        click(overlay(R.id.bubbleIcon).getRootView());
        for (View view : overlays()) {
            // Gives null when no overlay has tagged children, which is how a tap that opened no
            // menu is detected.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                    && ((ViewGroup) view).getChildAt(0).getTag() instanceof Integer) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private static List<Integer> menuTypes(ViewGroup menu) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            // Each child's tag is cast to Integer, so a child with any other kind of tag would
            // throw here.
            types.add((Integer) menu.getChildAt(i).getTag());
        }
        return types;
    }

    /** Logged in, welcomed, the banner closed and the game in front. */
    private void loggedInGame() {
        quickLogin();
        ShadowDialog.getLatestDialog().dismiss();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // After the dialogs are closed, a pause and resume lets the bubble be added; idle runs the
        // posted work.
        gameController.pause().resume();
        idle();
    }

    @Test
    public void bubbleFollowsTheGame() {
        loggedInGame();
        assertTrue(overlay(R.id.bubbleIcon).isAttachedToWindow());
        gameController.pause();
        // Pausing removes the bubble window at once; resuming adds it again only after the looper
        // is idled.
        assertNull(overlay(R.id.bubbleIcon));
        gameController.resume();
        idle();
        assertTrue(overlay(R.id.bubbleIcon).isAttachedToWindow());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        loggedInGame();
        String[][] screens = {{"1", "ARG_SHOW_ACCOUNT"}, {"3", "ARG_SHOW_SETTINGS"}, {"4", "ARG_SHOW_COIN"},
                {"5", "ARG_SHOW_PROMOTION"}, {"6", "ARG_SHOW_MAIL_BOX"}, {"8", "ARG_SHOW_INFORMATION"}};
        for (String[] screen : screens) {
            ViewGroup menu = openMenu();
            // Items are found by their event-type tag, not by position; for example, type 4 must
            // start a screen with ARG_SHOW_COIN set.
            click(menu.getChildAt(menuTypes(menu).indexOf(Integer.parseInt(screen[0]))));
            Intent started = shadowOf(game).getNextStartedActivity();
            assertTrue(screen[1], started.getBooleanExtra(screen[1], false));
        }
        ViewGroup menu = openMenu();
        // The news item opens a WebViewDialog over the game instead of starting a screen.
        click(menu.getChildAt(menuTypes(menu).indexOf(Constant.EVENT.EVENT_NEWS)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
    }

    @Test
    public void menuLeavesTheBubbleFreeToCloseIt() {
        loggedInGame();
        View bubble = overlay(R.id.bubbleIcon).getRootView();
        ViewGroup menu = openMenu();
        idle();
        // The bubble and menu rectangles, taken from the window x and y plus the laid-out size,
        // must not overlap, so the bubble can still be tapped.
        assertFalse(Rect.intersects(windowRect(bubble), windowRect(menu)));
        click(bubble);
        // A second tap on the bubble closes the menu.
        assertFalse(menu.isAttachedToWindow());
    }

    private static Rect windowRect(View root) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        // Uses the window position from the layout params, so the result is right only after
        // layout has given the view its width and height.
        return new Rect(params.x, params.y, params.x + root.getWidth(), params.y + root.getHeight());
    }

    @Test
    public void switchedOffItemsAreLeftOut() {
        loggedInGame();
        MiteRexSDK sdk = MiteRexSDK.getInstance();
        sdk.setEnablePayment(false);
        sdk.setEnablePromotion(false);
        sdk.setEnableNews(false);
        sdk.setEnableSetting(false);
        // With payment, promotion, news and settings switched off, only account (1), mail box (6)
        // and information (8) remain, in that order.
        assertEquals(List.of(1, 6, 8), menuTypes(openMenu()));
    }

    @Test
    public void tapsAreIgnoredWhileTheBannerIsShown() {
        quickLogin();
        gameController.pause().resume();
        // If the welcome dialogs are not dismissed, a tap on the bubble opens no menu.
        assertNull(openMenu());
    }

    @Test
    public void badgeShowsUnreadMailAndClearsOnReset() {
        loggedInGame();
        TextView badge = (TextView) overlay(R.id.bubbleBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With the default server data the badge shows 45 unread, and a ResetMailBoxEvent hides it
        // with GONE.
        assertEquals("45", badge.getText().toString());
        EventBus.getInstance().post(new ResetMailBoxEvent());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void eachBannerActionOpensItsScreen() {
        loggedInGame();
        String[][] actions = {{"payment", "ARG_SHOW_COIN"}, {"promotion", "ARG_SHOW_PROMOTION"},
                {"user_active", "ARG_ACTIVE_ACCOUNT"}, {"user_edit", "ARG_USER_INFO"}, {"user_secret", "ARG_SECRET_QUESTION"},
                {"mail/2/e05", "ARG_OPEN_MAIL_NOTIFICATION"}, {"promotion_detail/friend_code", "ARG_OPEN_PROMOTION_NOTIFICATION"}};
        for (String[] action : actions) {
            // Each tap on a new banner must start a screen with the matching flag set; for
            // example, user_edit sets ARG_USER_INFO.
            tapBanner(action[0]);
            assertTrue(action[0], shadowOf(game).getNextStartedActivity().getBooleanExtra(action[1], false));
        }
        // web_out opens the link outside the app with ACTION_VIEW, while the action "empty" shows
        // the link in a web view dialog.
        tapBanner("web_out");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        tapBanner("empty");
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("https://example.com/event", shadowOf(page).getLastLoadedUrl());
    }

    private void tapBanner(String action) {
        Banner banner = new Banner();
        // The image URL points at the server's /image path instead of /api, so the dialog loads a
        // real picture.
        banner.setImage(server.getUrl().replace("/api", "/image/banner.png"));
        banner.setLink("https://example.com/event");
        banner.setAction(action);
        BannerDialog dialog = new BannerDialog(game, null, banner);
        dialog.show();
        idle();
        click(dialog.findViewById(R.id.image));
        // Every action tested here closes the banner when it is tapped.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void destroyRemovesTheBubbleAndStopsEvents() {
        loggedInGame();
        gameController.pause().stop().destroy();
        assertNull(overlay(R.id.bubbleIcon));
        // The last log.record request sent must be app_close.
        assertEquals("app_close", requests("log.record").get(requests("log.record").size() - 1).get("action"));
        EventBus.getInstance().post(new BaseEvent(Constant.EVENT.EVENT_PROMOTION));
        // After destroy, a posted event no longer starts any screen for the game.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void switchesSteerLoggingAndTheDomain() {
        startGame();
        MiteRexSDK.getInstance().setDebug(true);
        MiteRexSDKDebug.logMessage("debug on");
        MiteRexSDK.getInstance().setDebug(false);
        MiteRexSDKDebug.logMessage("debug off");
        // Only the message logged while debug was on appears under the MiteRexSDK tag.
        assertEquals(1, ShadowLog.getLogsForTag("MiteRexSDK").stream().filter(l -> l.msg.startsWith("debug")).count());

        MiteRexSDKConfig.setEnv(ProductFlavors.STAGING);
        try {
            assertEquals("http://127.0.0.1:18080/staging", new AppConfigReq().getDomain());
        } finally {
            // Clearing the static domain keeps the staging setting from leaking into later tests.
            MiteRexSDKConfig.MITEREX_DOMAIN = null;
        }
    }
}
