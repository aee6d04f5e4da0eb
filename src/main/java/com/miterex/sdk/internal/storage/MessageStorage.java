/*
 * Looks up string resources in the SDK's own language instead of the device's. Each lookup copies
 * the current configuration and sets on it the locale from the language_id preference. It then
 * reads the string through a context built for that configuration.
 */
package com.miterex.sdk.internal.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.CacheUtils;

import java.util.Locale;

/**
 * Gives the SDK's texts in the language chosen in its settings (language_id).
 */
public class MessageStorage {
	private static MessageStorage instance = null;
	/**
	 * Null until initialize is called; getString then falls back to the SDK's application context.
	 */
	private Context context;

	public static MessageStorage getInstance() {
		if (instance == null)
			instance = new MessageStorage();
		return instance;
	}

	public void initialize(Activity activity) {
		// Only the application context is kept, so the singleton holds no activity.
		this.context = activity.getApplicationContext();
	}

	/**
	 * The locale of the language chosen in the SDK's settings, Myanmar by default.
	 */
	public static Locale getLocale(Context context) {
		String languageId = CacheUtils.getSharedPreferenceString(context, Constant.PREF_KEY.LANGUAGE_ID, Constant.LANG_ID.MY);
		// Any stored id other than MY, unknown ones included, gives English.
		return Constant.LANG_ID.MY.equals(languageId) ? new Locale("my", "MM") : Locale.ENGLISH;
	}

	public String getString(int resId) {
		Context base = context != null ? context : MiteRexSdkApplication.getMiteRexAppContext();
		// A copy is changed, so the app's own configuration stays as it is.
		Configuration configuration = new Configuration(base.getResources().getConfiguration());
		configuration.setLocale(getLocale(base));
		return base.createConfigurationContext(configuration).getString(resId);
	}

	public String getStringFormat(int resId, String... args) {
		// Example: a resource "Welcome %s" with "player1" gives "Welcome player1".
		return String.format(getString(resId), (Object[]) args);
	}
}
