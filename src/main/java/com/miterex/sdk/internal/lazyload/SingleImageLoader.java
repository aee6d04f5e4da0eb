/*
 * Fetches an image over HTTP and decodes it. loadImageByUrl runs the download in the background
 * through AppUtils and tells the listener before and after. The static download method is shared
 * with MultipleImageLoader.
 */
package com.miterex.sdk.internal.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image in the background and reports it to its listener on the main thread.
 */
public class SingleImageLoader {
    /**
     * Read when each callback runs, so a listener set or cleared during a load changes who is
     * told; null means no one is told.
     */
    private LoadImageListener listener;

    public interface LoadImageListener {
        void onPrepareLoadingImage();
        void onFinishLoadingImage(Bitmap bitmap);
        void onErrorLoadingImage();
    }

    /**
     * The context is not needed to download; callers pass theirs.
     */
    public SingleImageLoader(Context context) {
    }

    public void setLoadImageListener(LoadImageListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own download; nothing is cached or cancelled here.
     */
    public void loadImageByUrl(final String url) {
        AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
            private Bitmap bitmap;

            @Override
            public void onPreExecute() {
                if (listener != null)
                    listener.onPrepareLoadingImage();
            }

            @Override
            public void doInBackground() {
                bitmap = download(url);
            }

            @Override
            public void onPostExecute() {
                // Without a listener the downloaded bitmap is dropped.
                if (listener == null)
                    return;
                // A null bitmap, from a failed connection or from data that doesn't decode, is
                // reported as an error.
                if (bitmap != null) {
                    listener.onFinishLoadingImage(bitmap);
                } else {
                    listener.onErrorLoadingImage();
                }
            }
        });
    }

    /**
     * Returns the decoded image of the URL, or null when it can't be had.
     */
    static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            // A plain GET with the same limits as NetworkManager: 15 s to connect and 30 s between
            // reads.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it can't decode, which callers treat as a
            // failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception exp) {
            // Failures are logged only while debug is on.
            MiteRexSDKDebug.logMessage(exp.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
