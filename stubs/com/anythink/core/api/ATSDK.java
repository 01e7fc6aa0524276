package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AnyThink ad SDK: remembers whether it was initialised; no ad network is reached.
 */
public class ATSDK {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.d("ATSDK", "network log debug " + debug);
    }

    public static void init(Context context, String appId, String appKey) {
        initialized = true;
        Log.d("ATSDK", "init " + appId);
    }

    public static void integrationChecking(Context context) {
        Log.d("ATSDK", "integration " + (initialized ? "ready" : "not initialized"));
    }
}
