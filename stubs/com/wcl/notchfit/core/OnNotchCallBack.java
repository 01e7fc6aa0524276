package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

/**
 * Stand-in for the NotchFit library: hears the notch that fit found.
 */
public interface OnNotchCallBack {

    void onNotchReady(NotchProperty notchProperty);
}
