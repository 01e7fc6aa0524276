/*
 * Declares four token lifecycle notifications for listeners: ready, expired, refresh failed and
 * cleared.
 */
package com.bradaria.weak.networking.token;

public interface TokenListener {

    void onTokenReady();

    void onTokenExpired();

    void onTokenRefreshFailed();

    void onTokenCleared();
}
