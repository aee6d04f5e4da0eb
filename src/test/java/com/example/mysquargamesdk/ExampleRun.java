/*
 * Runs the example game from end to end under Robolectric. It starts MiteRexServer on its default
 * port, builds MainActivity, then builds LoginActivity from the intent the game started. The
 * overlay-permission request is answered by switching ShadowSettings on and delivering RESULT_OK.
 * The screen's visible texts are then printed by a recursive walk, and its decor view is drawn to
 * a PNG. Finally a quick login is clicked, the login result is handed back to the game, and what
 * the game logged under MainActivity.TAG is printed. The server is stopped in the finally block,
 * so a failed step does not leave the port taken.
 */
package com.example.mysquargamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.stub.MiteRexServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runs the example game under Robolectric against the server stand-in on the port of its
 * settings: the SDK's login screen comes up, its texts and a picture of it are written out, and a
 * quick login goes back to the game. Not one of the tests: run it with -Dtest=ExampleRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        MiteRexServer server = MiteRexServer.start(MiteRexServer.DEFAULT_PORT);
        try {
            // AsyncTask work runs inline, so each background step has finished before the next
            // line runs and no waiting is needed.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // Starting without the overlay permission makes the SDK ask for it, and the run
            // answers that request below.
            ShadowSettings.setCanDrawOverlays(false);
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

            // The SDK asks for the overlay permission, and the person grants it in the settings.
            ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
            System.out.println("The SDK asks: " + ask.intent.getAction());
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, null);
            // Idling the main looper lets the work posted by the result handler run before the
            // texts are read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Login screen texts:");
            printTexts(login.findViewById(R.id.sdk_frame_container));
            System.out.println("Picture of the login screen: " + writePicture(login, new File("target/example-login-screen.png")));

            login.findViewById(R.id.btnQuickLogin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric does not pass results between activities on its own, so the login
            // screen's result code and intent are handed to the game here.
            shadowOf(game).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("The game's listener was told:");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
                System.out.println("  " + item.msg);
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so only what the user
        // sees is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in square brackets instead of an empty line.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String writePicture(Activity activity, File file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        // No real window lays the view out, so it is measured and laid out here at the configured
        // size: 360x640 dp at xhdpi gives 720x1280 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted first, so the transparent parts of the window come out dark
        // instead of as empty pixels.
        canvas.drawColor(Color.rgb(0x37, 0x47, 0x4F));
        root.draw(canvas);
        // Creates the output directory if it is missing; the caller prints the returned absolute
        // path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
