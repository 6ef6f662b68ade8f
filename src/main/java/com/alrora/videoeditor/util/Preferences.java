/*
 * A process-wide holder of one SharedPreferences file. init replaces the instance, and getInstance
 * returns null until init has run.
 */
package com.alrora.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings. MainActivity calls init before any screen reads them.
 */
public class Preferences {

    private static Preferences instance;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("video_editor", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept, so the static instance holds no activity.
        instance = new Preferences(context.getApplicationContext());
    }

    public static Preferences getInstance() {
        return instance;
    }

    /**
     * The saved value, or defaultValue when none of that type is saved under the key.
     */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        // Reading through getAll avoids a ClassCastException: an Integer saved under the key and
        // asked for as Long.class gives defaultValue.
        Object value = preferences.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public void put(String key, Integer value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }
}
