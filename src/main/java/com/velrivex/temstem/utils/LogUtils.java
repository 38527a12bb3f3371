package com.velrivex.temstem.utils;

import android.util.Log;

import com.velrivex.temstem.BuildConfig;

/**
 * Logging through android.util.Log. Debug and info lines are written only in debug builds;
 * warnings always.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
