/*
 * Tests the account screens that events open after a quick login: the account page before and
 * after activation, upgrading a guest with a password, editing the profile, the security and news
 * web pages, switching language, closing settings, logging out and the information page. Each test
 * opens a screen or posts an event, drives the views through the SdkTestCase helpers, and checks
 * both the UI and the requests MiteRexServer received, looked up by request name.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.UpdateSecretQuestionEvent;
import com.miterex.sdk.model.local.event.UpdateUserInfoEvent;
import com.miterex.sdk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends SdkTestCase {

    @Test
    public void accountScreenFollowsTheActiveState() {
        quickLogin();
        // A fresh quick-login account is not active, so the account page shows the upgrade button
        // and the MyID.
        LoginActivity notActive = openScreen(new BaseEvent(Constant.EVENT.EVENT_ACCOUNT));
        assertTrue(notActive.findViewById(R.id.btnUpgrade).isShown());
        assertTrue(text(notActive, R.id.txtMyID).contains(SDKInfoManager.getInstance().getMyID()));

        SDKInfoManager.getInstance().setUserActive();
        LoginActivity active = openScreen(new BaseEvent(Constant.EVENT.EVENT_ACCOUNT));
        // Once the user is active the upgrade button is not in the layout at all, not merely
        // hidden, so findViewById gives null.
        assertNull(active.findViewById(R.id.btnUpgrade));
        click(active, R.id.btnUpdateInfo);
        assertTrue(active.findViewById(R.id.btnSave).isShown());
    }

    @Test
    public void upgradeNeedsMatchingPasswords() {
        quickLogin();
        LoginActivity screen = openScreen(new BaseEvent(Constant.EVENT.EVENT_ACCOUNT));
        click(screen, R.id.btnUpgrade);
        type(screen, R.id.txtPassword, "secret1");
        type(screen, R.id.txtRePassword, "secret2");
        click(screen, R.id.btnConfirm);
        // Mismatched passwords are stopped on the device: a notice appears and no account.active
        // request is sent.
        assertTrue(dialogText().contains(screen.getString(R.string.no_match_confirm_password)));
        assertTrue(requests("account.active").isEmpty());

        // Only the confirm field is typed again; the password field still holds secret1.
        type(screen, R.id.txtRePassword, "secret1");
        click(screen, R.id.btnConfirm);
        assertEquals("secret1", requests("account.active").get(0).get("password"));
        assertTrue(SDKInfoManager.getInstance().isUserActive());
        assertTrue(dialogText().contains(screen.getString(R.string.upgrade_success)));
        // Dismissing the success notice closes the account screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialog));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateInformationRefusesABadEmailAndStoresAGoodOne() {
        quickLogin();
        LoginActivity screen = openScreen(new UpdateUserInfoEvent());
        type(screen, R.id.txtName, "Aung");
        // "aung@" has nothing after the @, so the email check fails and blocks the save before any
        // request goes out.
        type(screen, R.id.txtEmail, "aung@");
        click(screen, R.id.btnSave);
        assertTrue(dialogText().contains(screen.getString(R.string.invalid_email)));
        assertTrue(requests("account.update").isEmpty());

        type(screen, R.id.txtEmail, "aung@example.com");
        // A past yyyy-MM-dd date passes the birthday check and is stored exactly as typed.
        type(screen, R.id.txtDob, "1990-01-15");
        click(screen, R.id.btnSave);
        assertEquals("aung@example.com", requests("account.update").get(0).get("email"));
        assertEquals("Aung", SDKInfoManager.getInstance().getUserInfo().getName());
        assertEquals("1990-01-15", SDKInfoManager.getInstance().getUserInfo().getBirthDay());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void securityPageLoadsTheHelpLink() {
        quickLogin();
        LoginActivity screen = openScreen(new UpdateSecretQuestionEvent());
        WebView page = screen.findViewById(R.id.webView);
        // The loaded URL is checked against both the help-link lookup and a literal suffix, so a
        // wrong lookup key and a wrong link from the server each fail the test.
        assertEquals(AppUtils.getHelpLink(screen, "15"), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/security?lang=my"));
    }

    @Test
    public void newsDialogLoadsTheFanPage() {
        quickLogin();
        EventBus.getInstance().post(new BaseEvent(Constant.EVENT.EVENT_NEWS));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // The news event opens a dialog over the game instead of starting a screen, and the dialog
        // loads the fan page URL held in SDKInfoManager.
        assertEquals(SDKInfoManager.getInstance().getFanPageUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/news"));
    }

    @Test
    public void chosenLanguageReachesTheNextRequest() {
        quickLogin();
        // The first quick login is sent with the language my.
        assertEquals("my", requests("login.guest").get(0).get("language"));
        LoginActivity settings = openScreen(new BaseEvent(Constant.EVENT.EVENT_SETTINGS));
        click(settings, R.id.btnEnglish);
        assertTrue(settings.findViewById(R.id.btnEnglish).isSelected());
        // A second login with a stored session goes through login.check, which is the request
        // where the new language shows up.
        MiteRexSDK.getInstance().login(game);
        startNextScreen(game);
        assertEquals("en", requests("login.check").get(0).get("language"));
    }

    @Test
    public void closingTheSettingsIsNoPayment() {
        quickLogin();
        LoginActivity settings = openScreen(new BaseEvent(Constant.EVENT.EVENT_SETTINGS));
        click(settings, R.id.btnClose);
        returnToGame(settings);
        // Closing settings must not reach the game as a payment result.
        assertFalse(gameLog().contains("onPaymentResult"));
    }

    @Test
    public void logoutFromSettings() {
        quickLogin();
        LoginActivity settings = openScreen(new BaseEvent(Constant.EVENT.EVENT_SETTINGS));
        click(settings, R.id.btnLogout);
        assertFalse(SDKInfoManager.getInstance().isLogin());
        assertTrue(gameLog().contains("onLoggedOut"));
        assertTrue(settings.isFinishing());
        // Logout starts the login screen again with the check-login flag set.
        Intent login = shadowOf(game).getNextStartedActivity();
        assertTrue(login.getBooleanExtra(LoginActivity.ARG_CHECK_LOGIN, false));
    }

    @Test
    public void informationShowsTheGameAndTheAccount() {
        quickLogin();
        LoginActivity screen = openScreen(new BaseEvent(Constant.EVENT.EVENT_INFORMATION));
        assertEquals(screen.getString(R.string.app_name), text(screen, R.id.appName));
        assertEquals("Version 1.0.0", text(screen, R.id.appVersion));
        assertTrue(text(screen, R.id.txtMyID).endsWith(SDKInfoManager.getInstance().getMyID()));
        // endsWith lets the views put a label in front of the MyID and the server ID.
        assertTrue(text(screen, R.id.serverId).endsWith(MiteRexSDK.getInstance().getServerID()));
    }
}
