/*
 * Receives the reply to TokenManager.refreshToken. On success it stores the new tokens and
 * lifetime and schedules the next refresh, as LoginTokenCallback does. A failed refresh falls back
 * to TokenManager.requestToken for a fresh client-credentials token.
 */
package com.bradaria.weak.networking.token;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class RefreshTokenCallback implements ResultCallback {

    @Override
    public final void onStart() {
    }

    /**
     * 刷新失败，要重新请求 token
     */
    @Override
    public final void onFailure(String code, String msg) {
        Log.d("TOKEN_TIME", "refresh....failed");
        TokenManager.requestToken();
    }

    @Override
    public final void onSuccess(JSONObject responseJson) {
        Log.d("TOKEN_TIME", "refresh....success");
        String token;
        try {
            token = responseJson.getString("access_token");
            TokenManager.saveRefreshToken(responseJson.getString("refresh_token"));
            TokenManager.saveTokenLifetime(responseJson.getLong("expires_in"));
            TokenManager.saveNewTokenTime();
            TokenManager.scheduleRefresh();
        } catch (JSONException e) {
            // If a field is missing, the stored access token becomes empty and no further refresh
            // is scheduled.
            token = "";
        }
        TokenManager.saveToken(token);
    }

    @Override
    public final void onNetworkUnavailable() {
    }
}
