package com.bradaria.weak.networking;

import android.content.Context;

/**
 * Holds the application Context; set by the SDK's init.
 */
public final class App {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        App.context = context.getApplicationContext();
    }
}
