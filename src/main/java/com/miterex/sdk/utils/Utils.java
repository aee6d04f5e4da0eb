/*
 * Static helpers that test for blank text, read an asset as UTF-8, find the launcher activity,
 * parse a query string, format the current time and turn a Bundle into JSON. The helpers that
 * catch exceptions log them and return null or whatever they had built so far.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
    /**
     * True for null and for text of spaces only.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The text of an asset file, or null when it can't be read.
     */
    public static String readAsset(AssetManager assets, String path) {
        try {
            InputStream in = assets.open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, then decodes all the bytes at
            // once, so a multi-byte character split across two chunks stays whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            return null;
        }
    }

    /**
     * The class name of the app's launcher activity, or null when it has none.
     */
    public static String getLaunchClass(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : null;
    }

    /**
     * The URL-decoded pairs of a query such as "utm_source=a&utm_medium=b".
     */
    public static Map<String, String> getHashMapFromQuery(String query) {
        Map<String, String> params = new HashMap<>();
        try {
            // A pair with no '=' or with '=' first, such as flag or =x, is skipped, and for a
            // repeated key the last value wins; for example, a=1&b=x%20y gives a=1 and b="x y".
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                            URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
                }
            }
        } catch (Exception exp) {
            // A failed decode ends the loop but keeps the pairs already added; a null query also
            // ends up here and gives an empty map.
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
        return params;
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateFormat() {
        // A new formatter is made on each call; Locale.US keeps Western digits whatever the device
        // locale, and the time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String convertBundleToJsonString(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // Each value is stored as its String.valueOf text, so numbers become strings and a
                // null value becomes the text null.
                json.put(key, String.valueOf(bundle.get(key)));
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }
        return json.toString();
    }
}
