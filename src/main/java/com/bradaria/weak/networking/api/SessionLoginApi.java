/*
 * As a ResultCallback it finishes password login. From a successful reply it stores the access
 * token, refresh token, lifetime and current time through TokenManager, then hands the caller only
 * the "user" object. Its three static methods each fetch one URL from UrlBuilder: the mall query
 * by GameConfig.gameId, goods by user id, and goods prop by prop id. Each wraps the callback in a
 * listener after rejecting a null one.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.ResultCallback;
import com.bradaria.weak.networking.token.TokenManager;
import com.bradaria.weak.networking.token.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户登录楼层
 */
public class SessionLoginApi implements ResultCallback {

    private Callback callback;

    SessionLoginApi(Callback callback) {
        this.callback = callback;
    }

    public SessionLoginApi() {
    }

    /**
     * Takes the game id from GameConfig rather than from the caller; UserApi receives the reply.
     */
    public static void loginWithAppId(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        String gameId = GameConfig.gameId;
        HttpRequester.get(UrlBuilder.getMallQueryUrl(gameId), new UserApi(callback));
    }

    public static void loginWithUserId(String userId, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // Queries the goods URL for this user ID; GoodsListener handles the reply.
        GoodsListener goodsListener = new GoodsListener(callback);
        HttpRequester.get(UrlBuilder.getGoodsQueryUrl(userId), goodsListener);
    }

    public static void loginWithSession(String propId, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // Queries the goods-prop URL for this prop id; GoodsPropListener handles the reply.
        GoodsPropListener goodsPropListener = new GoodsPropListener(callback);
        HttpRequester.get(UrlBuilder.getGoodsPropQueryUrl(propId), goodsPropListener);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFailure(String code, String msg) {
        this.callback.failed(code, msg);
    }

    @Override
    public final void onSuccess(JSONObject responseJson) {
        JSONObject dataObject = null;
        try {
            // A missing field stops the remaining saves: a reply with access_token but no
            // refresh_token has already stored the access token when the -1000 failure is
            // reported.
            TokenManager.saveToken(responseJson.getString("access_token"));
            TokenManager.saveRefreshToken(responseJson.getString("refresh_token"));
            // saveTokenLifetime rescales the value, so expires_in 7200 is stored as 5,760,000.
            TokenManager.saveTokenLifetime(responseJson.getLong("expires_in"));
            TokenManager.saveNewTokenTime();
            // A reply without a "user" object fails with -1000 even though the tokens are already
            // saved.
            dataObject = responseJson.getJSONObject("user");
        } catch (JSONException e) {
            this.callback.failed("-1000", e.toString());
            return;
        }
        this.callback.succeed(dataObject);
    }

    @Override
    public final void onNetworkUnavailable() {
        this.callback.failed("-1001", "networking unavailable");
    }
}
