package com.bradaria.weak.networking.token;

/**
 * The backend hosts the SDK talks to.
 */
public enum HostType {
    LoginHost
}
