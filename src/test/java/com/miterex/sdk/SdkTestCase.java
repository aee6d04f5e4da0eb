package com.miterex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.mysquargamesdk.MainActivity;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.stub.MiteRexServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runs the SDK as the example game uses it, against the MiteRex server stand-in: requests run at
 * once, and their results arrive when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected MiteRexServer server;
    protected ActivityController<MainActivity> gameController;
    protected MainActivity game;
    protected ActivityController<LoginActivity> screenController;

    @Before
    public void startSdkTestCase() throws Exception {
        // The SDK keeps its state in singletons, which outlive a Robolectric test.
        Field sdkInfo = SDKInfoManager.class.getDeclaredField("instance");
        sdkInfo.setAccessible(true);
        if (sdkInfo.get(null) != null && getField(sdkInfo.get(null), "hashTableDbHelper") != null) {
            ((android.database.sqlite.SQLiteOpenHelper) getField(sdkInfo.get(null), "hashTableDbHelper")).close();
        }
        for (Class<?> type : new Class<?>[]{MiteRexSDK.class, MiteRexServiceManager.class, SDKInfoManager.class,
                MessageStorage.class, com.facebook.login.LoginManager.class}) {
            setStatic(type, "instance", null);
        }
        ((List<?>) getField(EventBus.getInstance(), "subscribers")).clear();
        System.clearProperty(com.facebook.applinks.AppLinkData.DEFERRED_LINK_PROPERTY);
        setStatic(com.facebook.FacebookSdk.class, "applicationId", null);
        setStatic(com.facebook.FacebookSdk.class, "initialized", false);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        useServer(MiteRexServer.start(0));
    }

    @After
    public void stopSdkTestCase() {
        server.stop();
    }

    /** Points the game's production URL setting at this stand-in. */
    protected void useServer(MiteRexServer newServer) {
        if (server != null) {
            server.stop();
        }
        server = newServer;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("com.miterex.sdk.productionUrl", server.getUrl());
    }

    /** The stand-in's default data, to change before useServer. */
    protected static JSONObject defaultData() throws Exception {
        return new JSONObject(MiteRexServer.readDefaultData());
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Starts the example game, which initializes the SDK and asks it to log in. */
    protected MainActivity startGame() {
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        return game;
    }

    /** The SDK screen that the activity started last, running. */
    protected LoginActivity startNextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        screenController = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return screenController.get();
    }

    /** Hands the result of a finished SDK screen back to the game, as Android does. */
    protected void returnToGame(LoginActivity screen) {
        idle();
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Logs a new guest in through the login screen and back to the game. */
    protected LoginActivity quickLogin() {
        startGame();
        LoginActivity login = startNextScreen(game);
        click(login, R.id.btnQuickLogin);
        returnToGame(login);
        return login;
    }

    /** Posts the event of a screen, as the bubble menu does, and runs the screen it opens. */
    protected LoginActivity openScreen(Object event) {
        EventBus.getInstance().post(event);
        return startNextScreen(game);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps a row of a list, as a touch does. */
    protected static void clickItem(android.widget.ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The view of the screen on top of an SDK activity. */
    protected static View top(LoginActivity screen) {
        List<android.support.v4.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of every TextView of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** What the example game's listener was told, one call a line. */
    protected static String gameLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** The requests of one kind (do=type.method) that the stand-in was sent. */
    protected List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : server.getRequests()) {
            if (action.equals(request.get("do"))) {
                found.add(request);
            }
        }
        return found;
    }
}
