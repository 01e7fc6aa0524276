/*
 * Receives the reply to TokenManager.requestToken. On success it stores the refresh token,
 * lifetime and issue time, schedules the next refresh, and then saves the access token. Failure is
 * only logged and lost network is ignored, so no retry starts from here.
 */
package com.bradaria.weak.networking.token;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginTokenCallback implements ResultCallback {

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFailure(String code, String msg) {
        Log.d("TOKEN_TIME", "request....failed");
    }

    @Override
    public final void onSuccess(JSONObject responseJson) {
        Log.d("TOKEN_TIME", "request....success");
        String token;
        try {
            token = responseJson.getString("access_token");
            TokenManager.saveRefreshToken(responseJson.getString("refresh_token"));
            TokenManager.saveTokenLifetime(responseJson.getLong("expires_in"));
            TokenManager.saveNewTokenTime();
            TokenManager.scheduleRefresh();
        } catch (JSONException e) {
            // Any missing field leaves the saved token empty; fields read before the missing one
            // are already stored, and no refresh is scheduled.
            token = "";
        }
        // With an empty stored token, TokenManager.checkTokenExpiry requests a new one the next
        // time it runs.
        TokenManager.saveToken(token);
    }

    @Override
    public final void onNetworkUnavailable() {
    }
}
