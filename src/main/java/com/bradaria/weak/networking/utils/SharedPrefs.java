/*
 * Wraps the preference file "bradaria_sdk", which holds the strings and longs the SDK keeps, such
 * as the device id and the token data.
 */
package com.bradaria.weak.networking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradaria.weak.networking.App;

/**
 * The SDK's SharedPreferences in the application Context.
 */
public final class SharedPrefs {

    private final SharedPreferences preferences;

    private SharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefs getInstance() {
        // Each call makes a new wrapper, but always over the same named file; init must already
        // have set App's Context.
        return new SharedPrefs(App.getContext().getSharedPreferences("bradaria_sdk", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a getString made right after already sees
        // the new value.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
