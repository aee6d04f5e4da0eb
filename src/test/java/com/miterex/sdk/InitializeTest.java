/*
 * Tests what starting the game sets up. It checks for a device id and a UUID, the native language
 * built as language-country from the default locale, and app_start as the first log record. It
 * also checks that the login screen shows its toolbar and quick-login button after exactly one
 * app.config request.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.storage.SDKInfoManager;

import java.util.Locale;

import org.junit.Test;

public class InitializeTest extends SdkTestCase {

    @Test
    public void initializeStoresDeviceIdAndReadsLanguage() {
        startGame();
        assertFalse(SDKInfoManager.getInstance().getDeviceID().isEmpty());
        assertFalse(SDKInfoManager.getInstance().getUUID().isEmpty());
        // For example, an English US default locale gives "en-US".
        assertEquals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(),
                MiteRexSDK.getInstance().getNativeLanguage());
        assertEquals("app_start", requests("log.record").get(0).get("action"));
    }

    @Test
    public void loginScreenShowsContainerAndToolbar() {
        startGame();
        LoginActivity login = startNextScreen(game);
        assertNotNull(login.findViewById(R.id.toolbar));
        assertEquals(View.VISIBLE, login.getViewContainer().getVisibility());
        assertTrue(login.findViewById(R.id.btnQuickLogin).isShown());
        assertEquals(1, requests("app.config").size());
    }
}
