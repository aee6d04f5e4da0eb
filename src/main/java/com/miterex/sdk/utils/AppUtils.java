/*
 * Static helpers for an SDK that schedule callbacks on a handler or a background thread pool and
 * inspect the device, the network, installed packages and the host app's manifest. They also read
 * values the SDK keeps in shared preferences and the SDK info manager. Several methods resolve the
 * attribution channel: isFixedChannel reads a bundled asset config and, as a side effect, stores
 * any channel it finds in Constant.FIX_CHANNEL. getFixedChannel only returns that stored field, so
 * getUtmSource and getChannel call isFixedChannel first. Lookup failures are logged and turned
 * into fallback values rather than thrown.
 */
package com.miterex.sdk.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.res.Banner;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * The Handler is created on the calling thread, so the caller needs a thread with a Looper,
     * and the callback later runs on that same thread after delayInMilli milliseconds.
     */
    public static void runCallbackWithDelay(final Callback callback, int delayInMilli) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.call();
            }
        }, delayInMilli);
    }

    /**
     * Runs callback.call() once on a worker thread and gives no completion signal to the caller.
     */
    public static void runCallbackInBackground(final Callback callback) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callback.call();
                return null;
            }
        };

        // From Honeycomb on, plain execute() runs tasks one at a time, so the shared thread pool
        // is requested explicitly to let several callbacks run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * The callback's three hooks run in AsyncTask order: onPreExecute and onPostExecute on the UI
     * thread, and doInBackground on a pool thread between them; a null callback schedules nothing.
     */
    public static void runAsyncCallbackInBackground(final AsynCallback callback) {
        if (callback != null) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    callback.doInBackground();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    callback.onPostExecute();
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Matches on the fully qualified class name of each running service; on newer Android versions
     * getRunningServices only lists the caller's own services, which is enough for checking the
     * SDK's own service.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the first line of /proc/meminfo, which the Linux kernel fills with the total memory in
     * kB, and formats it with the largest unit that exceeds 1; an IOException yields an empty
     * string.
     */
    public static String getTotalRAM() {
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        RandomAccessFile reader = null;
        String load = null;
        double totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, so for "MemTotal: 3882236 kB" the value is
            // 3882236.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Double.parseDouble(value);

            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            // Worked example: 3882236 kB gives tb of about 0.0036 and gb of about 3.70, so the
            // result is "3.7 GB"; "#.##" drops trailing zeros.
            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return lastValue;
    }


    /**
     * Empty sources are ignored, and nothing is cached while a fixed channel is configured,
     * because getUtmSource and getChannel would return the fixed channel anyway.
     */
    public static void cacheUtmSource(String utmSource) {
        if (!Utils.isEmpty(utmSource) && !isFixedChannel()) {
            CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source", utmSource);
        }
    }

    public static String getUtmSource() {
        return isFixedChannel() ? getFixedChannel() : CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source", null);
    }

    /**
     * Compares only against the cached preference, never the fixed channel; an empty argument is
     * never new, and any non-empty value is new when nothing is cached yet.
     */
    public static boolean isNewChannel(String newUtmSource) {
        boolean isNew = false;
        if (!Utils.isEmpty(newUtmSource)) {
            String currentUtmSource = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source", null);
            if (!newUtmSource.equals(currentUtmSource)) {
                isNew = true;
            }
        }

        return isNew;
    }

    /**
     * Looks up the entry of paymentGate.phoneBill.child whose name equals key; Integer.MIN_VALUE
     * is returned when no entry matches or any field is missing, so callers must test for that
     * sentinel.
     */
    public static double getWalletExchangeRateByPaymentTypePhoneBill(String key) {
        double walletExchangeRate = Integer.MIN_VALUE;
        try {
            JSONObject paymentGate = SDKInfoManager.getInstance().getPaymentGate();
            JSONObject phoneBill = paymentGate.getJSONObject("phoneBill");
            JSONArray childArray = phoneBill.getJSONArray("child");

            for (int i = 0; i < childArray.length(); i++) {
                JSONObject pb = childArray.getJSONObject(i);
                if (pb.getString("name").equals(key)) {
                    walletExchangeRate = pb.getDouble("walletExchangeRate");
                    break;
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return walletExchangeRate;
    }

    /**
     * Same lookup as the wallet variant but reads gameExchangeRate, with the same
     * Integer.MIN_VALUE result when nothing is found or parsing fails.
     */
    public static double getGameExchangeRatePaymentTypePhoneBill(String key) {
        double gameExchangeRate = Integer.MIN_VALUE;
        try {
            JSONObject paymentGate = SDKInfoManager.getInstance().getPaymentGate();
            JSONObject phoneBill = paymentGate.getJSONObject("phoneBill");
            JSONArray childArray = phoneBill.getJSONArray("child");
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject pb = childArray.getJSONObject(i);
                String paymentTypeName = pb.getString("name");
                if (paymentTypeName.equals(key)) {
                    gameExchangeRate = pb.getDouble("gameExchangeRate");
                    break;
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return gameExchangeRate;
    }

    /**
     * Reads paymentGate.wallet.content.walletExchangeRate; a missing object or field leaves the
     * Integer.MIN_VALUE sentinel.
     */
    public static double getWalletExchangeRateByPaymentTypeMyCoin() {
        double walletExchangeRate = Integer.MIN_VALUE;
        try {
            JSONObject paymentGate = SDKInfoManager.getInstance().getPaymentGate();
            JSONObject wallet = paymentGate.getJSONObject("wallet");
            JSONObject content = wallet.getJSONObject("content");
            walletExchangeRate = content.getDouble("walletExchangeRate");

        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return walletExchangeRate;
    }

    /**
     * Reads paymentGate.wallet.content.gameExchangeRate, falling back to Integer.MIN_VALUE the
     * same way.
     */
    public static double getGameExchangeRatePaymentTypeMyCoin() {
        double gameExchangeRate = Integer.MIN_VALUE;
        try {
            JSONObject paymentGate = SDKInfoManager.getInstance().getPaymentGate();
            JSONObject wallet = paymentGate.getJSONObject("wallet");
            JSONObject content = wallet.getJSONObject("content");
            gameExchangeRate = content.getDouble("gameExchangeRate");
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return gameExchangeRate;
    }

    /**
     * The cached help_link JSON maps each keyName to an object holding "my" and "en" links; null
     * is returned when nothing is cached, the key is absent or parsing fails.
     */
    public static String getHelpLink(Context context, String keyName) {
        String link = null;
        try {
            String helpLink = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "help_link", null);
            if (!Utils.isEmpty(helpLink)) {
                JSONObject jsonObject = new JSONObject(helpLink);
                if (jsonObject.has(keyName)) {
                    JSONObject linkJsonObject = jsonObject.getJSONObject(keyName);
                    // The language preference is read from the passed context, while help_link
                    // comes from the SDK context; when no language is stored "my_MM" is assumed,
                    // so the "my" link is used by default.
                    String locale = CacheUtils.getSharedPreferenceString(context, "language_id", "my_MM");
                    if (locale.equals("my_MM")) {
                        link = linkJsonObject.getString("my");
                    } else {
                        link = linkJsonObject.getString("en");
                    }
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return link;
    }

    /**
     * Builds a Banner from the cached banner_info JSON, setting only fields that are present; null
     * means nothing is cached or the JSON could not be parsed.
     */
    public static Banner getBanner() {
        Banner banner = null;
        try {
            String bannerInfo = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "banner_info", null);
            if (!Utils.isEmpty(bannerInfo)) {
                JSONObject jsonObject = new JSONObject(bannerInfo);
                banner = new Banner();
                if (jsonObject.has("image"))
                    banner.setImage(jsonObject.getString("image"));

                if (jsonObject.has("link"))
                    banner.setLink(jsonObject.getString("link"));

                if (jsonObject.has("name"))
                    banner.setName(jsonObject.getString("name"));

                if (jsonObject.has("action"))
                    banner.setAction(jsonObject.getString("action"));
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            banner = null;
        }

        return banner;
    }

    public static String getPackageName() {
        return MiteRexSdkApplication.getMiteRexAppContext().getPackageName();
    }

    /**
     * Falls back to "unknown" when the package info cannot be read.
     */
    public static String getAppVersion() {
        String versionName = "unknown";
        try {
            Context context = MiteRexSdkApplication.getMiteRexAppContext();
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns the version code as a string, or "-1" when the package info cannot be read.
     */
    public static String getAppCodeVersion() {
        String code = String.valueOf(-1);
        try {
            Context context = MiteRexSdkApplication.getMiteRexAppContext();
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            code = String.valueOf(pInfo.versionCode);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
        return code;
    }

    /**
     * Stored as a string so that getInstallSource can parse it back with Integer.parseInt.
     */
    public static void setInstallSource(int source) {
        CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_utm_source", String.valueOf(source));
    }

    public static int getInstallSource() {
        // Returns UNKNOWN when no install source has been stored.
        String source = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_utm_source", String.valueOf(Constant.CURRENT_UTM_SOURCE.UNKNOWN));
        return Integer.parseInt(source);
    }

    /**
     * String.valueOf turns a null source into the literal string "null", which
     * getInstallUserSource would then return.
     */
    public static void setInstallUserSource(String source) {
        CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_user_source", String.valueOf(source));
    }

    public static String getInstallUserSource() {
        return CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_user_source", "");
    }

    public static void setInstallSourceCampaign(String source) {
        CacheUtils.setSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_campaign", String.valueOf(source));
    }

    public static String getInstallSourceCampaign() {
        return CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "install_campaign", "");
    }

    /**
     * The phone bill info is a JSON object keyed by phone bill name; an absent name raises
     * JSONException, so null is returned.
     */
    public static String getPhoneNumberByPBName(String phoneBillName) {
        String phoneNumber = null;
        try {
            JSONObject jsonObject = new JSONObject(SDKInfoManager.getInstance().getPhoneBillInfo());
            phoneNumber = jsonObject.getString(phoneBillName);
        } catch (JSONException e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
        return phoneNumber;
    }

    /**
     * Resolution order: the fixed channel from the asset config, then the cached UTM source, then
     * "in_app" when neither is set.
     */
    public static String getChannel() {
        String channel = "";
        if (!isFixedChannel()) {
            channel = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source", null);
            
            if (Utils.isEmpty(channel)) {
                channel = "in_app";
            }

        } else {
            channel = getFixedChannel();
        }
        return channel;
    }

    /**
     * Re-reads and parses the asset on every call rather than caching the answer; when a non-empty
     * "channel" is found, it is stored through setFixedChannel before returning true.
     */
    public static boolean isFixedChannel() {
        boolean fixed = false;
        try {
            Context context = MiteRexSdkApplication.getMiteRexAppContext();
            String configContent = Utils.readAsset(context.getAssets(), "config_mysquarsdk/miterex_sdk_config.json");
            if (!Utils.isEmpty(configContent)) {
                JSONObject configJsonData = new JSONObject(configContent);
                if (configJsonData.has("channel")) {
                    String channel = configJsonData.getString("channel");
                    if (!Utils.isEmpty(channel)) {
                        MiteRexSDKDebug.logMessage("channel fixed = true");
                        setFixedChannel(channel);
                        return true;
                    }
                }

                // Reached when the config parses but has no usable channel; a missing or empty
                // asset and any read or parse error also end with false.
                MiteRexSDKDebug.logMessage("channel fixed = false");
            }

        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return fixed;
    }

    /**
     * Reads a value from the application's manifest meta-data; a key not in the bundle yields
     * null, and a missing meta-data bundle or lookup failure yields an empty string.
     */
    public static String getMetaDataByKey(String key) {
        String value = "";
        try {
            Context context = MiteRexSdkApplication.getMiteRexAppContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return value;
    }

    /**
     * Keeps the channel in a shared static field, which is the only state getFixedChannel reads.
     */
    private static void setFixedChannel(String channel) {
        MiteRexSDKDebug.logMessage(channel);
        Constant.FIX_CHANNEL = channel;
    }

    /**
     * Returns whatever the last successful isFixedChannel call stored, so callers check
     * isFixedChannel first.
     */
    private static String getFixedChannel() {
        MiteRexSDKDebug.logMessage(Constant.FIX_CHANNEL);
        return Constant.FIX_CHANNEL;
    }

    /**
     * Detects the Play Store by its package name; a NameNotFoundException simply leaves the result
     * false.
     */
    public static boolean checkCHPlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            if (info != null) {
                appInstalled = true;
            }

        } catch (PackageManager.NameNotFoundException e) {

        }

        return appInstalled;
    }

    /**
     * Opens the Play Store page through the market scheme, and uses the web store URL when no
     * activity handles that scheme; without the Play Store the APK link is only logged.
     */
    public static void installApp(Context context, String packageName, String apkLink) {
        if (checkCHPlayInstalled(context)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            MiteRexSDKDebug.logMessage("open : " + apkLink);
        }
    }

    /**
     * Any package the package manager can resolve counts as existing; NameNotFoundException is the
     * only "not installed" signal.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String getApplicationName(Context context) {
        String name = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label was not given as a resource, so the raw
            // nonLocalizedLabel is used; if that is also null the exception is logged and null is
            // returned.
            name = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return name;
    }

    /**
     * Get the icon resource id of the context's application, or -1 on failure
     */
    public static int getAppIcon(Context context) {
        int icon = -1;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The platform leaves icon at 0 when the app declares no icon, so -1 only results from
            // an exception.
            icon = applicationInfo.icon;
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        }

        return icon;
    }
}
