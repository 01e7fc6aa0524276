package com.console.game.common.sdk.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the publisher's common SDK: its toast is a plain Android Toast.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
