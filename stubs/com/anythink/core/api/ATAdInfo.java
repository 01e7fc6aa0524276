package com.anythink.core.api;

/**
 * Stand-in for the AnyThink ad SDK: what an ad event is about.
 */
public class ATAdInfo {
}
