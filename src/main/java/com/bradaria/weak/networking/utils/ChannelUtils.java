package com.bradaria.weak.networking.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the SDK's settings from the manifest's meta-data.
 */
public final class ChannelUtils {

    public static String getChannel(Context context) {
        return getMetaData(context, "BRADARIA_CHANNEL");
    }

    /**
     * A numeric value comes back as an Integer, so every value is read as text.
     */
    public static String getMetaData(Context context, String key) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
