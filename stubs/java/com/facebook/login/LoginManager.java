/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). There is no Facebook
 * account to ask here: a login hands the callback registered through the CallbackManager, on the
 * main thread, a LoginResult whose access token is made for this device. logOut forgets it.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private CallbackManager.Holder callbackManager;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManager.Holder) callbackManager;
        this.callbackManager.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        currentToken = new AccessToken("fb-" + (deviceId != null ? deviceId : activity.getPackageName()));
        final FacebookCallback<LoginResult> callback = callbackManager != null ? (FacebookCallback<LoginResult>) callbackManager.callback : null;
        final LoginResult result = new LoginResult(currentToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
