/*
 * Static entry points build form parameters for guest, device and password login and for profile
 * updates, then hand each request to HttpRequester with a listener object that turns the reply
 * into calls on the caller's Callback. Device login posts with a SessionApi listener, whose
 * success handler calls passwordLogin with the username and password from the reply.
 * passwordLogin's SessionLoginApi listener stores tokens in TokenManager before passing on the
 * user object. An instance of this class is itself a ResultCallback that forwards failure, success
 * and network loss to the Callback it wraps; GiftCodeApi and GiftCodeFacade use it that way.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.App;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.ResultCallback;
import com.bradaria.weak.networking.token.TokenManager;
import com.bradaria.weak.networking.token.UrlBuilder;
import com.bradaria.weak.networking.utils.ChannelUtils;
import com.bradaria.weak.networking.utils.DeviceIds;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 账户登录楼层
 */
public class AccountApi implements ResultCallback {

    /**
     * May be null after the no-argument constructor; onFailure and onNetworkUnavailable skip the
     * call in that case.
     */
    private Callback callback;

    AccountApi(Callback callback) {
        this.callback = callback;
    }

    public AccountApi() {
    }

    /**
     * Each entry point throws IllegalArgumentException before any request when callback is null;
     * this one only fetches the time URL, and what follows is up to the NullSafeListener built
     * around callback.
     */
    public static void guestLogin(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        NullSafeListener timeCallback = new NullSafeListener(callback);
        HttpRequester.get(UrlBuilder.getTimeUrl(), timeCallback);
    }

    /**
     * 设备登录
     */
    public static void deviceLogin(String deviceUniName, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        String deviceId = deviceUniName;
        // A null or empty argument falls back to the id DeviceIds derives from the application
        // context, and that same id goes into both the form and the register URL.
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = DeviceIds.getDeviceId(App.getContext());
        }
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("channel", ChannelUtils.getChannel(App.getContext()));
        params.put("login_type", "stang_alone");
        params.put("game_id", GameConfig.gameId);
        // SessionApi does not report this reply directly: on success it reads username and
        // password from it and starts passwordLogin, so the caller's callback hears from that
        // later login.
        HttpRequester.post(UrlBuilder.getRegisterAnnoyUrl(deviceId), params, new SessionApi(callback));
    }

    /**
     * 密码登录
     */
    public static void passwordLogin(String username, String password, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // SessionLoginApi saves the access token, refresh token, lifetime and issue time before
        // the caller gets the "user" object.
        SessionLoginApi loginListener = new SessionLoginApi(callback);
        RequestParams params = new RequestParams();
        params.put("game_id", GameConfig.gameId);
        params.put("client_secret", GameConfig.clientSecret);
        params.put("username", username);
        params.put("password", password);
        params.put("grant_type", "password");
        HttpRequester.post(UrlBuilder.getLoginTokenUrl(), params, loginListener);
    }

    /**
     * 更新用户信息
     */
    public static void updateProfile(String uid, String nickname, String avatarUrl, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        RequestParams params = new RequestParams();
        // Read from SharedPrefs at call time; an empty string is sent when no token is stored.
        params.put("access_token", TokenManager.getToken());
        params.put("user_id", uid);
        // Null fields are left out of the form, so a caller can change only the nickname or only
        // the avatar.
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (avatarUrl != null) {
            params.put("avator_url", avatarUrl);
        }
        HttpRequester.post(UrlBuilder.getModifyUserInfoUrl(), params, new GameRequests(callback));
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFailure(String code, String msg) {
        if (this.callback != null) {
            this.callback.failed(code, msg);
        }
    }

    @Override
    public final void onSuccess(JSONObject responseJson) {
        this.callback.succeed(responseJson);
    }

    @Override
    public final void onNetworkUnavailable() {
        if (this.callback != null) {
            // -1001 marks lost network, the same code the other listeners in this package pass.
            this.callback.failed("-1001", "networking unavailable");
        }
    }
}
