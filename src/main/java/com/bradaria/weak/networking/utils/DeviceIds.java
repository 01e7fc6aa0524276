package com.bradaria.weak.networking.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A stable id for this install: a UUID made once and kept in the SDK's preferences.
 */
public final class DeviceIds {

    public static String getDeviceId(Context context) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        String deviceId = prefs.getString("device_id", "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            prefs.putString("device_id", deviceId);
        }
        return deviceId;
    }
}
