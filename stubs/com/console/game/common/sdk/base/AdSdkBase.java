package com.console.game.common.sdk.base;

import android.app.Activity;

/**
 * Stand-in for the publisher's common SDK: the base of an ad plug-in, holding its activity.
 */
public class AdSdkBase {

    protected Activity activity;

    public AdSdkBase(Activity activity) {
        this.activity = activity;
    }
}
