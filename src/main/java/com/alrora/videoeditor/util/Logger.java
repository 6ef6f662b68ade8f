/*
 * log writes at debug level, under the app tag or a given tag, in every build; only debug checks
 * BuildConfig.DEBUG first.
 */
package com.alrora.videoeditor.util;

import android.util.Log;

import com.alrora.videoeditor.BuildConfig;

/**
 * Log lines of the app; debug lines only in a debug build.
 */
public class Logger {

    private static final String TAG = "VideoEditor";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
