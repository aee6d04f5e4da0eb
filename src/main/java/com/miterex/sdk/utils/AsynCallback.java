package com.miterex.sdk.utils;

/**
 * Work split as AppUtils.runAsyncCallbackInBackground runs it: before, in the background, after.
 */
public interface AsynCallback {
    void onPreExecute();
    void doInBackground();
    void onPostExecute();
}
