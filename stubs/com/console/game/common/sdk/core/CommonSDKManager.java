/*
 * Hands out one shared instance from newInstance, and each lifecycle or result callback does
 * nothing but write a debug log line naming the event, its arguments and the activity's simple
 * class name.
 */
package com.console.game.common.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the publisher's common SDK: logs each lifecycle call the game's activity hands it.
 */
public class CommonSDKManager {

    private static final CommonSDKManager instance = new CommonSDKManager();

    public static CommonSDKManager newInstance() {
        return instance;
    }

    private static void log(Activity activity, String event) {
        Log.d("CommonSDKManager", event + " " + activity.getClass().getSimpleName());
    }

    public void onCreate(Activity activity) {
        log(activity, "onCreate");
    }

    public void onStart(Activity activity) {
        log(activity, "onStart");
    }

    public void onResume(Activity activity) {
        log(activity, "onResume");
    }

    public void onPause(Activity activity) {
        log(activity, "onPause");
    }

    public void onStop(Activity activity) {
        log(activity, "onStop");
    }

    public void onDestroy(Activity activity) {
        log(activity, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log(activity, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        log(activity, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    public void onNewIntent(Activity activity, Intent intent) {
        log(activity, "onNewIntent " + intent.getAction());
    }
}
