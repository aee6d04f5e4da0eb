/*
 * Tests how the SDK records where an install came from. A Play install-referrer broadcast, a deep
 * link through DeepLinkActivity, a Facebook deferred app link and a tracking file on external
 * storage each set an install source code, and usually a UTM source, which are read back through
 * AppUtils. It also checks that an empty server id falls back to the game's default, that
 * enter-game tracking sends character, server and channel, and that the application sets Facebook
 * up only once an app id is cached.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.example.mysquargamesdk.MainActivity;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.miterex.sdk.activity.DeepLinkActivity;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.model.req.TrackRecordReq;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class InstallSourceTest extends SdkTestCase {

    private static void sendReferrer(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, and idle runs the receiver before the
        // values are read.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        idle();
    }

    @Test
    public void referrerStoresTheGooglePlaySource() {
        // An organic referrer whose utm_source is "(not set)" leaves the source unset: -1 and no
        // UTM source.
        sendReferrer("utm_source=(not%20set)&utm_medium=organic");
        assertEquals(-1, AppUtils.getInstallSource());
        assertNull(AppUtils.getUtmSource());

        sendReferrer("utm_source=partner&utm_medium=cpc&utm_campaign=winter%20sale");
        assertEquals(1111, AppUtils.getInstallSource());
        assertEquals("partner", AppUtils.getUtmSource());
        assertEquals("cpc", AppUtils.getInstallUserSource());
        // The campaign is read back URL-decoded, so %20 becomes a space.
        assertEquals("winter sale", AppUtils.getInstallSourceCampaign());
    }

    private Intent openDeepLink(String url) {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // The deep-link screen finishes at once after starting the game.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deepLinkCachesItsSourceAndStartsTheGame() {
        Intent started = openDeepLink("miterex://open?utm_source=banner_ads");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("banner_ads", AppUtils.getUtmSource());
        assertEquals(2222, AppUtils.getInstallSource());

        // Once an install source is set, a later deep link updates only the UTM source; the code
        // stays 1111.
        AppUtils.setInstallSource(1111);
        openDeepLink("miterex://open?utm_source=other_ads");
        assertEquals("other_ads", AppUtils.getUtmSource());
        assertEquals(1111, AppUtils.getInstallSource());
    }

    @Test
    public void facebookDeferredLinkIsTheSource() throws Exception {
        System.setProperty(AppLinkData.DEFERRED_LINK_PROPERTY, "https://example.com/app?utm_source=fb_campaign");
        startGame();
        startNextScreen(game);
        // The deferred link arrives asynchronously, so the test waits until the game has logged
        // the detected source.
        waitFor(() -> gameLog().contains("onDetectUtmSource"));
        assertTrue(gameLog().contains("onDetectUtmSource fb_campaign"));
        assertEquals(4444, AppUtils.getInstallSource());
    }

    @Test
    public void trackedInstallIsFoundFromItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The saved file holds only an action name; starting the game finds it and sets the source
        // to 3333.
        ExternalStorageHelper.getInstance().init(app).saveData(new JSONObject().put("action", "promo_click_7"), app.getPackageName());
        startGame();
        assertEquals(3333, AppUtils.getInstallSource());
        // Another game recorded where the player came from under that action.
        NetworkManager.getInstance().syncReq(new TrackRecordReq("click", "promo_click_7", "partner_game"));
        startNextScreen(game);
        // Opening the login screen looks that action up through the server, which makes
        // partner_game the UTM source.
        assertEquals("partner_game", AppUtils.getUtmSource());
    }

    @Test
    public void serverIdAndEnterGameTracking() {
        startGame();
        MiteRexSDK sdk = MiteRexSDK.getInstance();
        sdk.setServerID("");
        // An empty server id falls back to MainActivity.SERVER_ID.
        assertEquals(MainActivity.SERVER_ID, sdk.getServerID());
        sdk.setServerID("7");
        sdk.trackEnterGame("Knight");
        Map<String, String> sent = requests("log.enterGame").get(0);
        assertEquals("Knight", sent.get("character"));
        assertEquals("7", sent.get("serverId"));
        assertEquals("in_app", sent.get("channel"));
    }

    @Test
    public void appStartSetsFacebookUpFromTheCachedId() {
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // Without a cached Facebook app id, onCreate leaves Facebook uninitialized; with one
        // cached, the second onCreate sets it up and also turns debug off, even though debug was
        // switched on just before.
        assertFalse(FacebookSdk.isInitialized());
        CacheUtils.setSharedPreferenceString(app, "facebook_app_id", "100000000000001");
        MiteRexSDK.getInstance().setDebug(true);
        app.onCreate();
        assertTrue(FacebookSdk.isInitialized());
        assertFalse(MiteRexSDK.getInstance().isEnableDebug());
    }
}
