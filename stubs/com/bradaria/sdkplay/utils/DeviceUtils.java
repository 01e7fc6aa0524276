package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the publisher's device utilities: a token made once for this install and kept in
 * its own preferences, so the same device gives the same token.
 */
public class DeviceUtils {

    public static String getDeviceToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_utils", Context.MODE_PRIVATE);
        if (!preferences.contains("device_token")) {
            preferences.edit().putString("device_token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return preferences.getString("device_token", "");
    }
}
