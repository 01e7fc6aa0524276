package com.anythink.core.api;

/**
 * Stand-in for the AnyThink ad SDK: why a load or a play failed.
 */
public class AdError {

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String printStackTrace() {
        return "code:" + code + ", desc:" + desc;
    }
}
