package com.wcl.notchfit.args;

/**
 * Stand-in for the NotchFit library: how the activity's content meets the notch.
 */
public enum NotchScreenType {
    TRANSLUCENT
}
