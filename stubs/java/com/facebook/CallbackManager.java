/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk): it holds the login callback
 * that LoginManager.registerCallback gives it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Holder();
        }
    }

    class Holder implements CallbackManager {
        public FacebookCallback<?> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
