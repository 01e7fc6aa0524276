/*
 * Keeps the access token, refresh token, token lifetime and issue time in SharedPrefs and drives
 * their renewal. requestToken and refreshToken post client-credential or refresh-token forms to
 * the login host. Their callbacks store the reply and call scheduleRefresh, which posts message 1
 * to a main-looper RefreshHandler that stamps the time and refreshes again after the stored
 * lifetime. checkTokenExpiry is the start-up check: it requests a token when none is stored,
 * otherwise waits out the rest of the lifetime or refreshes at once. The static fields only mirror
 * stored values as fallbacks.
 */
package com.bradaria.weak.networking.token;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradaria.weak.networking.App;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.utils.DeviceIds;
import com.bradaria.weak.networking.utils.SharedPrefs;
import com.loopj.android.http.RequestParams;

/**
 * token 工具类
 */
public final class TokenManager {

    private static final String LOG_TAG = "TOKEN_TIME";

    /**
     * SharedPrefs key for the access token, shared by getToken and saveToken.
     */
    private static String tokenKey = "bradaria_token_key";
    /**
     * Overwritten by each getToken; saveToken's parameter shadows it, so saving writes only to
     * SharedPrefs.
     */
    private static String token = "";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, the fallback used when no lifetime is stored.
     */
    private static long tokenLifetime = 2 * 60 * 60 * 1000;

    /**
     * Fallback for loadRefreshToken; checkTokenExpiry fills it from SharedPrefs.
     */
    private static String cachedRefreshToken = "";
    /**
     * Created at class load on the main looper, so each message-1 refresh is queued on the main
     * thread; TokenRefreshTimer also posts to it.
     */
    static Handler mainHandler = new RefreshHandler(Looper.getMainLooper());

    public static String getToken() {
        token = SharedPrefs.getInstance().getString(tokenKey, "");
        return token;
    }

    public static void saveToken(String token) {
        SharedPrefs.getInstance().putString(tokenKey, token);
    }

    /**
     * 向服务器请求访问令牌
     */
    public static void requestToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "client_credentials");
        params.put("type", "annoy");
        // The DeviceIds id for the application context is sent as user_id for this token.
        params.put("user_id", DeviceIds.getDeviceId(App.getContext()));
        params.put("client_id", GameConfig.gameId);
        params.put("client_secret", GameConfig.clientSecret);
        Log.d(LOG_TAG, "request....");
        // LoginTokenCallback stores the reply and schedules the next refresh.
        HttpRequester.post(buildLoginUrl(), params, new LoginTokenCallback());
    }

    /**
     * 刷新访问令牌
     */
    public static void refreshToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", loadRefreshToken());
        params.put("client_id", GameConfig.gameId);
        params.put("client_secret", GameConfig.clientSecret);
        Log.d(LOG_TAG, "refresh....");
        // RefreshTokenCallback stores the reply, or calls requestToken again if the refresh fails.
        HttpRequester.post(buildRefreshUrl(), params, new RefreshTokenCallback());
    }

    /**
     * 定时刷新
     */
    public static void scheduleRefresh() {
        // Message 1 makes RefreshHandler stamp the time and refresh once the stored lifetime has
        // passed; it replaces any refresh still pending.
        mainHandler.removeMessages(1);
        mainHandler.sendEmptyMessageDelayed(1, loadTokenLifetime());
    }

    public static void saveTokenLifetime(long lifetime) {
        // Values that are not a multiple of 1000 are multiplied by 800 and the rest are stored as
        // is: 7200 becomes 5,760,000, while 3000 stays 3000.
        long l = lifetime % 1000 != 0 ? lifetime * 800 : lifetime;
        SharedPrefs.getInstance().putLong("token_useless_time", l);
    }

    /**
     * 保存刷新 token
     */
    public static void saveRefreshToken(String refreshToken) {
        SharedPrefs.getInstance().putString("refresh_token", refreshToken);
    }

    /**
     * 保存新 token 时间
     */
    public static void saveNewTokenTime() {
        SharedPrefs.getInstance().putLong("new_token_time", System.currentTimeMillis());
    }

    private static String buildRefreshUrl() {
        // The LoginHost base from UrlBuilder followed by the signed path.
        return UrlBuilder.getHostUrl(HostType.LoginHost)
                + UrlBuilder.buildSignedUrl("/iceauthz/oauth/refresh/token");
    }

    private static String buildLoginUrl() {
        return UrlBuilder.getHostUrl(HostType.LoginHost)
                + UrlBuilder.buildSignedUrl("/iceauthz/oauth/login/auth");
    }

    public static void checkTokenExpiry() {
        // 判断是否有 token，没有就重新取，有就判断一下是否过期
        String historyToken = getToken();
        if (historyToken.equals("")) {
            requestToken();
        } else {
            tokenLifetime = loadTokenLifetime();
            cachedRefreshToken = loadRefreshToken();
            long currentTime = System.currentTimeMillis();
            // With no stored issue time the default is now, so the difference is 0 and the else
            // branch refreshes at once.
            long historyTime = SharedPrefs.getInstance().getLong("new_token_time", currentTime);
            // Lifetime 5,760,000 with a token issued 1,000,000 ms ago gives an interval of
            // 4,760,000; an issue time in the future or older than the lifetime takes the
            // immediate branch.
            if (((currentTime - historyTime) > 0)
                    && ((currentTime - historyTime) <= tokenLifetime)) {
                long interval = tokenLifetime - (currentTime - historyTime);
                // The duration and the tick interval are both the remaining time;
                // TokenRefreshTimer's onTick stamps the time and posts message 1.
                new TokenRefreshTimer(interval, interval).start();
            } else {
                // Stamping now first means the next checkTokenExpiry measures from this refresh.
                saveNewTokenTime();
                mainHandler.sendEmptyMessage(1);
            }
        }
    }

    private static String loadRefreshToken() {
        // Falls back to the in-memory copy when nothing is stored.
        return SharedPrefs.getInstance().getString("refresh_token", cachedRefreshToken);
    }

    private static long loadTokenLifetime() {
        return SharedPrefs.getInstance().getLong("token_useless_time", tokenLifetime);
    }
}
