/*
 * A minimal host activity that shows the app name and sets up the MiteRex SDK in onCreate, then
 * starts its login. It passes activity results and the resume, pause and destroy steps of its
 * lifecycle on to the SDK singleton. It is also the SDK's listener, and each callback only writes
 * one line to the log under the ExampleGame tag.
 */
package com.example.mysquargamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSDKListener;
import com.miterex.sdk.model.res.UserInfo;

/**
 * The example game: it does the game's part of using the MiteRex SDK and logs what the SDK tells
 * it.
 */
public class MainActivity extends Activity implements MiteRexSDKListener {
    public static final String TAG = "ExampleGame";
    public static final String SERVER_ID = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        TextView content = new TextView(this);
        content.setText(R.string.app_name);
        setContentView(content);

        // These calls run in this order on the one SDK instance: initialize with this activity,
        // then this activity as listener, then the server id, and login last, so the listener is
        // in place before login is called.
        MiteRexSDK.getInstance().initialize(this);
        MiteRexSDK.getInstance().setMiteRexSDKListener(this);
        MiteRexSDK.getInstance().setServerID(SERVER_ID);
        MiteRexSDK.getInstance().login(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SDK after the framework's own handling, whatever its request
        // code.
        MiteRexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiteRexSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiteRexSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiteRexSDK.getInstance().onDestroy();
    }

    @Override
    public void onLoggedIn(UserInfo userInfo, String token) {
        Log.i(TAG, "onLoggedIn user=" + userInfo + " token=" + token);
    }

    @Override
    public void onLoggedOut() {
        Log.i(TAG, "onLoggedOut");
    }

    @Override
    public void onPaymentResult(boolean success) {
        Log.i(TAG, "onPaymentResult " + success);
    }

    @Override
    public void onShouldResumeGame() {
        Log.i(TAG, "onShouldResumeGame");
    }

    @Override
    public void onDetectUtmSource(String utmSource) {
        Log.i(TAG, "onDetectUtmSource " + utmSource);
    }
}
