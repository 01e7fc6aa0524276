/*
 * As a ResultCallback it is the listener for device registration. A successful reply must carry
 * username and password, which it feeds into AccountApi.passwordLogin, so the caller's callback
 * hears only from that second login. The two static methods each send a request through
 * ApiRequests, one for sign-in config and one for the bulletin, with listeners that wrap the given
 * callback.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ApiRequests;
import com.bradaria.weak.networking.token.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户登录楼层
 */
public class SessionApi implements ResultCallback {

    /**
     * Handed on unchanged to passwordLogin, so the same callback gets the final login result.
     */
    private Callback callback;

    SessionApi(Callback callback) {
        this.callback = callback;
    }

    public SessionApi() {
    }

    /**
     * ConfigListener handles the sign-in config reply.
     */
    public static void refreshSession(Callback callback) {
        ConfigListener configListener = new ConfigListener(callback);
        ApiRequests.requestSignInConfig(configListener);
    }

    /**
     * BulletinListener handles the bulletin reply; disableCache is passed through unchanged.
     */
    public static void fetchSession(boolean disableCache, Callback callback) {
        BulletinListener bulletinListener = new BulletinListener(callback);
        ApiRequests.requestBulletin(disableCache, bulletinListener);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFailure(String code, String msg) {
        this.callback.failed(code, msg);
    }

    /**
     * 用返回的用户名和密码登录
     */
    @Override
    public final void onSuccess(JSONObject responseJson) {
        String username = "";
        String password = "";
        // If either field is missing, processing stops here with -1000 and no login request is
        // sent.
        try {
            username = responseJson.getString("username");
            password = responseJson.getString("password");
        } catch (JSONException e) {
            this.callback.failed("-1000", e.toString());
            return;
        }
        // passwordLogin throws IllegalArgumentException when this callback is null, before
        // anything is sent.
        AccountApi.passwordLogin(username, password, this.callback);
    }

    @Override
    public final void onNetworkUnavailable() {
        this.callback.failed("-1001", "networking unavailable");
    }
}
