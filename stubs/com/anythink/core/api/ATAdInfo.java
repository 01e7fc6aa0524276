package com.anythink.core.api;

/**
 * Stand-in for the AnyThink ad SDK: the ad unit an event is about.
 */
public class ATAdInfo {

    private final String unitId;

    public ATAdInfo(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + unitId + "}";
    }
}
