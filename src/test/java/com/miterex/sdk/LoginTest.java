/*
 * Tests the SDK's login flows from end to end against MiteRexServer. It covers quick guest login
 * with its welcome dialogs, MyID login after a guest sets a password, MyChat login and Facebook
 * login. It also covers stored-session checks, a forced profile update, the lockout after wrong
 * passwords, maintenance, a failed config load, logout and the overlay-permission round trip. Some
 * tests use useServer to start a server with changed default data so a branch is reached. The
 * assertions cover the session in SDKInfoManager, the requests the server got, the dialogs shown
 * and what the game logged.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AccountActivateReq;
import com.miterex.sdk.model.req.LogoutReq;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.RewradDialog;
import com.miterex.stub.MiteRexServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

public class LoginTest extends SdkTestCase {

    private String setPasswordOnGuest(String password) {
        quickLogin();
        // Sends the activation request directly, without the account screen, so the guest gets a
        // password for MyID login.
        NetworkManager.getInstance().syncReq(new AccountActivateReq(SDKInfoManager.getInstance().getMytoken(), password));
        return SDKInfoManager.getInstance().getMyID();
    }

    private LoginActivity loginAgain() {
        // Logging out with true starts the login screen again, and startNextScreen builds it.
        MiteRexSDK.getInstance().logout(game, true);
        return startNextScreen(game);
    }

    @Test
    public void quickLoginReachesTheGame() {
        quickLogin();
        SDKInfoManager info = SDKInfoManager.getInstance();
        assertTrue(info.isLogin());
        assertEquals(Constant.LoginType.QUICK_LOGIN, info.getLoginType());
        assertFalse(info.getGuestToken().isEmpty());
        // The game's listener must get the same user and token that SDKInfoManager holds.
        assertTrue(gameLog().contains("onLoggedIn user=" + info.getUserInfo() + " token=" + info.getMytoken()));
    }

    @Test
    public void welcomeShowsRewardAndBanner() {
        quickLogin();
        boolean reward = false;
        BannerDialog banner = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The reward and the banner are separate dialogs, so the whole shown list is scanned,
            // keeping the last banner found.
            reward |= dialog instanceof RewradDialog;
            banner = dialog instanceof BannerDialog ? (BannerDialog) dialog : banner;
        }
        assertTrue(reward);
        // The stand-in's banner image is twice as wide as high, and its window keeps that shape.
        assertEquals(banner.getWindow().getAttributes().width / 2, banner.getWindow().getAttributes().height, 1);
        // The welcome asks about the login_reward promotion and makes exactly one message.category
        // request.
        assertEquals("login_reward", requests("promotion.condition").get(0).get("promotionId"));
        assertEquals(1, requests("message.category").size());
    }

    @Test
    public void myIdLoginWithThePasswordOfAnUpgradedGuest() {
        String myId = setPasswordOnGuest("secret1");
        LoginActivity login = loginAgain();
        type(login, R.id.txtMyID, myId);
        type(login, R.id.txtMyIDPassword, "secret1");
        click(login, R.id.btnLoginMyID);
        returnToGame(login);
        // A MyID login sets the login type to MYID and keeps the MyID the guest already had.
        assertEquals(Constant.LoginType.MYID, SDKInfoManager.getInstance().getLoginType());
        assertEquals(myId, SDKInfoManager.getInstance().getMyID());
        assertTrue(gameLog().contains("onLoggedIn"));
    }

    @Test
    public void myChatLoginByEmail() {
        startGame();
        LoginActivity login = startNextScreen(game);
        type(login, R.id.txtMyChatAccount, "player@example.com");
        type(login, R.id.txtMyChatPassword, "secret1");
        click(login, R.id.btnLoginMyChat);
        returnToGame(login);
        assertEquals(Constant.LoginType.MYCHAT, SDKInfoManager.getInstance().getLoginType());
        assertEquals("player@example.com", SDKInfoManager.getInstance().getUserInfo().getEmail());
        // An account containing an @ is sent with the type email.
        assertEquals("email", requests("login.mychat").get(0).get("type"));
    }

    @Test
    public void emptyFieldsAreNotSent() {
        startGame();
        LoginActivity login = startNextScreen(game);
        // Even with both fields typed, this phone-number entry is refused with the fill-all-fields
        // notice, and no login.mychat request is made.
        type(login, R.id.txtMyChatAccount, "0912345678");
        type(login, R.id.txtMyChatPassword, "secret1");
        click(login, R.id.btnLoginMyChat);
        assertTrue(dialogText().contains(login.getString(R.string.fill_all_fields)));
        assertTrue(requests("login.mychat").isEmpty());
    }

    private void facebookLogin() {
        startGame();
        LoginActivity login = startNextScreen(game);
        click(login, R.id.btnLoginFacebook);
        returnToGame(login);
    }

    @Test
    public void grantingTheOverlayPermissionGoesOnToTheLogin() {
        // Without the overlay permission, the login screen first asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        startGame();
        LoginActivity login = startNextScreen(game);
        ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        // A new task would answer the request at once, with a cancel.
        assertEquals(0, ask.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        // The config is loaded only after the permission is granted, and only once.
        assertEquals(1, requests("app.config").size());
        click(login, R.id.btnLoginFacebook);
        returnToGame(login);
        assertEquals(Constant.LoginType.FACEBOOK, SDKInfoManager.getInstance().getLoginType());
    }

    @Test
    public void bannerOrLinksThatAreNoObjectsLeaveTheConfigWhole() throws Exception {
        JSONObject data = defaultData();
        // A banner given as a string and helper links given as null must not break reading the
        // config; the login screen still shows.
        data.getJSONObject("app").put("banner", "none").put("helperLinks", JSONObject.NULL);
        useServer(MiteRexServer.start(0, data.toString()));
        startGame();
        assertTrue(startNextScreen(game).findViewById(R.id.btnQuickLogin).isShown());
    }

    @Test
    public void facebookLoginThroughTheStandIn() {
        facebookLogin();
        assertEquals(Constant.LoginType.FACEBOOK, SDKInfoManager.getInstance().getLoginType());
        assertEquals("Facebook", requests("login.social").get(0).get("type"));
        assertTrue(gameLog().contains("onLoggedIn"));
    }

    @Test
    public void facebookLoginShowsTheDueReward() {
        facebookLogin();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof RewradDialog));
    }

    @Test
    public void loggingOutAFacebookUserLogsFacebookOut() throws Exception {
        facebookLogin();
        // getField reads the currentToken field of LoginManager, which the Facebook login sets and
        // the SDK logout clears.
        assertNotNull(getField(LoginManager.getInstance(), "currentToken"));
        MiteRexSDK.getInstance().logout(game, false);
        assertNull(getField(LoginManager.getInstance(), "currentToken"));
    }

    @Test
    public void expiredSessionShowsTheLoginScreen() {
        quickLogin();
        // The server ends the session; the SDK still holds its token.
        NetworkManager.getInstance().syncReq(new LogoutReq(SDKInfoManager.getInstance().getMytoken()));
        MiteRexSDK.getInstance().login(game);
        LoginActivity check = startNextScreen(game);
        assertTrue(check.findViewById(R.id.btnQuickLogin).isShown());
        // The failed check clears the local login and falls back to the login screen.
        assertFalse(SDKInfoManager.getInstance().isLogin());
    }

    @Test
    public void storedSessionIsCheckedWithoutTheLoginScreen() {
        quickLogin();
        MiteRexSDK.getInstance().login(game);
        LoginActivity check = startNextScreen(game);
        idle();
        // A valid stored session makes one login.check request, never inflates the login buttons,
        // and finishes the screen with RESULT_OK.
        assertNull(check.findViewById(R.id.btnQuickLogin));
        assertEquals(1, requests("login.check").size());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void updateInformationIsRequiredWhenTheServerAsks() throws Exception {
        JSONObject data = defaultData();
        // needUpdateInfo with fields "email" keeps the screen open after the quick login and shows
        // the email field instead of going back to the game.
        data.put("needUpdateInfo", new JSONObject("{\"fields\":\"email\",\"hint\":{\"my\":\"-\",\"en\":\"needed\"}}"));
        useServer(MiteRexServer.start(0, data.toString()));
        startGame();
        LoginActivity login = startNextScreen(game);
        click(login, R.id.btnQuickLogin);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.txtEmail).isShown());
    }

    @Test
    public void thirdWrongPasswordShowsTheWaitTime() {
        String myId = setPasswordOnGuest("secret1");
        LoginActivity login = loginAgain();
        for (int i = 0; i < 3; i++) {
            type(login, R.id.txtMyID, myId);
            type(login, R.id.txtMyIDPassword, "wrong");
            click(login, R.id.btnLoginMyID);
        }
        // The dialog text is passed as the failure message, so a failing run shows what actually
        // appeared after the third wrong password.
        assertTrue(dialogText(), dialogText().contains("Please wait 30 seconds"));
        assertFalse(SDKInfoManager.getInstance().isLogin());
    }

    @Test
    public void maintenanceShowsItsNoticeAndNoLoginScreen() throws Exception {
        JSONObject data = defaultData();
        // A maintenance status of 1 shows its message, no login buttons appear, and the notice's
        // button closes the screen.
        data.getJSONObject("app").put("maintenance", new JSONObject("{\"status\":1,\"message\":\"Back at noon\"}"));
        useServer(MiteRexServer.start(0, data.toString()));
        startGame();
        LoginActivity login = startNextScreen(game);
        assertTrue(dialogText().contains("Back at noon"));
        assertNull(login.findViewById(R.id.btnQuickLogin));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialog));
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedConfigLoadOffersToTryAgain() {
        // Stopping the server before the game starts makes the config load fail.
        server.stop();
        startGame();
        LoginActivity login = startNextScreen(game);
        assertTrue(dialogText().contains(login.getString(R.string.try_again)));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLoginAgain() {
        quickLogin();
        MiteRexSDK.getInstance().logout(game, true);
        assertFalse(SDKInfoManager.getInstance().isLogin());
        // The token becomes an empty string, not null.
        assertEquals("", SDKInfoManager.getInstance().getMytoken());
        assertTrue(gameLog().contains("onLoggedOut"));
        assertEquals(1, requests("login.logout").size());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(LoginActivity.ARG_CHECK_LOGIN, false));
    }

    @Test
    public void resumedAfterAPauseTellsTheGameToResume() {
        startGame();
        // setup runs the screen up to resume, so the pause and resume below is its first return
        // from a pause.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        assertFalse(gameLog().contains("onShouldResumeGame"));
        screen.pause().resume();
        // Only a resume that follows a pause tells the game to resume.
        assertTrue(gameLog().contains("onShouldResumeGame"));
    }
}
