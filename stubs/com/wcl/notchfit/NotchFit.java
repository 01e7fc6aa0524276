package com.wcl.notchfit;

import android.app.Activity;
import android.view.DisplayCutout;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

/**
 * Stand-in for the NotchFit library: reports the display cutout of the activity's display.
 */
public class NotchFit {

    public static void fit(Activity activity, NotchScreenType screenType, OnNotchCallBack callBack) {
        DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        callBack.onNotchReady(new NotchProperty(cutout != null, cutout == null ? 0 : cutout.getSafeInsetTop()));
    }
}
