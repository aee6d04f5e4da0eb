/*
 * Runs one MiteRexReq off the main thread through AsyncTask and hands the outcome to an
 * OnRequestResponse listener. onPreExecute clears the network flag and may show the activity's
 * progress dialog. doInBackground sends the request through NetworkManager.syncReq and builds the
 * model by reflection. onPostExecute dismisses the dialog and reports either success or an
 * ErrorRes. The flags and throwable are fields written in the background and read afterwards on
 * the main thread.
 */
package com.miterex.sdk.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.MiteRexReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Runs a request in the background and parses the response into the model class
 */
public class RequestAsyncTask<R> extends AsyncTask<Object, Void, R> {
    private BaseActivity activity;
    private Class<R> modelClass;
    /**
     * Holds any exception from the background step; once it is set, the result is reported as an
     * internal error.
     */
    private Throwable throwable;

    /**
     * Read in preNetwork and finishNetWork, so setShowLoading takes effect only if called before
     * execute.
     */
    private boolean showLoading = true;
    private boolean networkError = false;

    private OnRequestResponse listener;

    /**
     * Interface of request
     */
    public interface OnRequestResponse<R> {
        void onSuccess(R r);
        void onError(ErrorRes errorRes);
    }

    /**
     * Constructor
     * @param activity current activity
     * @param modelClass model class
     * @param listener a callback for request
     */
    public RequestAsyncTask(Activity activity, Class<R> modelClass, OnRequestResponse listener) {
        this.modelClass = modelClass;
        this.listener = listener;
        // The cast requires a BaseActivity and throws otherwise; a null activity passes the cast
        // and just disables the progress dialog.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Set loading status
     * @param showLoading show loading status
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Set request on response
     * @param listener a callback for request
     */
    public void setOnRequestResponse(OnRequestResponse listener) {
        this.listener = listener;
    }

    @Override
    protected R doInBackground(Object... params) {
        R response = null;
        try {
            // Only the first parameter is used, and it must be a MiteRexReq.
            MiteRexReq req = (MiteRexReq) params[0];
            String result = NetworkManager.getInstance().syncReq(req);
            // The literal ERROR_NETWORK marks a network failure: it sets the flag and skips
            // parsing, leaving the response null.
            if (result.equals("ERROR_NETWORK")) {
                networkError = true;
            } else {
                if (result != null && !Utils.isEmpty(result)) {
                    MiteRexSDKDebug.log(this, "Response:" + result);
                }
                response = parseResponse(result, modelClass);
            }
        } catch (Exception exp) {
            throwable = exp;
            MiteRexSDKDebug.error(this, exp.getMessage());
        }
        return response;
    }

    private <R> R parseResponse(String result, Class<R> type) throws IllegalAccessException,
            InstantiationException, JSONException, NoSuchMethodException, InvocationTargetException {
        // The model class needs a public constructor taking the raw response String. A missing
        // constructor, or one that throws, propagates to doInBackground's catch and ends as
        // INTERNAL_ERROR.
        Constructor<R> constructor = type.getConstructor(String.class);
        return constructor.newInstance(result);
    }

    @Override
    protected void onPreExecute() {
        preNetwork();
    }

    @Override
    protected void onPostExecute(R o) {
        finishNetWork(o);
    }

    private void preNetwork() {
        // Cleared before the background step, so only this run's network result can set it.
        networkError = false;
        // show loading progress if enable
        if (activity != null && showLoading) {
            activity.showProgressDialog(false);
        }
    }

    private void finishNetWork(R response) {
        // Checks run in order: first the network flag, then a null response or a caught exception,
        // and only then the server's own success check. A failing return code becomes an ErrorRes
        // carrying the code, the message and the parsed response as body.
        try {
            // dismiss loading progress if enable
            if (activity != null && showLoading) {
                activity.dismissProgressDialog();
            }

            // has network error
            if (networkError) {
                listener.onError(new ErrorRes<R>(Constant.BACKEND_ERROR_CODE.NETWORK_ERROR, MessageStorage.getInstance().getString(com.miterex.sdk.R.string.check_your_network), null));
            } else if (response == null || throwable != null) {
                // error occurs
                listener.onError(new ErrorRes<R>(Constant.BACKEND_ERROR_CODE.INTERNAL_ERROR, MessageStorage.getInstance().getString(com.miterex.sdk.R.string.internal_error), null));
            } else {
                MiteRexRes miteRexRes = (MiteRexRes) response;
                if (miteRexRes != null && miteRexRes.isSuccess()) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(new ErrorRes<R>(miteRexRes.getReturnCode(), miteRexRes.getReturnMessage(), response));
                }
            }
        } catch (Exception exp) {
            // A null listener or a failure inside a callback is printed here instead of
            // propagating.
            exp.printStackTrace();
        }
    }
}
