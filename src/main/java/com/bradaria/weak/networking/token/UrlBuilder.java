/*
 * Turns a backend path into a full URL: the configured base with its trailing slash dropped,
 * followed by the path with a timestamp and an MD5 signature as query parameters. The signature
 * covers only the path, the timestamp and GameConfig.clientSecret, so init must set both
 * GameConfig fields before any URL is built. Ids placed into paths are escaped first, and the
 * signature is computed over the escaped path.
 */
package com.bradaria.weak.networking.token;

import android.net.Uri;

import com.bradaria.weak.networking.config.GameConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the backend's URLs; every path is signed with a timestamp and the client secret.
 */
public final class UrlBuilder {

    public static String getHostUrl(HostType hostType) {
        String url = GameConfig.baseUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * path?timestamp=T&sign=md5(path + T + client secret)
     */
    public static String buildSignedUrl(String path) {
        long timestamp = System.currentTimeMillis();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (path + timestamp + GameConfig.clientSecret).getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, digest) reads the bytes as a positive number, and %032x pads it to 32
            // hex digits, so a digest that begins with zero bytes keeps its length. For
            // "/api/time" at T=1000 the URL ends in "?timestamp=1000&sign=" plus the MD5 of
            // "/api/time1000" followed by the secret.
            return path + "?timestamp=" + timestamp + "&sign=" + String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String url(String path) {
        return getHostUrl(HostType.LoginHost) + buildSignedUrl(path);
    }

    public static String getTimeUrl() {
        return url("/api/time");
    }

    public static String getRegisterAnnoyUrl(String deviceId) {
        // Uri.encode escapes "/" as well, so an id that holds a slash stays one path segment.
        return url("/api/account/register/annoy/" + Uri.encode(deviceId));
    }

    public static String getLoginTokenUrl() {
        // This is the only path in the class that contains /iceauthz/oauth/, which makes
        // HttpRequester parse its reply as a bare OAuth body.
        return url("/iceauthz/oauth/login/token");
    }

    public static String getModifyUserInfoUrl() {
        return url("/api/user/modify");
    }

    public static String getCloudArchiveCreateUrl() {
        return url("/api/archive/create");
    }

    public static String getCloudArchiveQueryUrl() {
        return url("/api/archive/query");
    }

    public static String getMallQueryUrl(String gameId) {
        return url("/api/mall/" + Uri.encode(gameId));
    }

    public static String getGoodsQueryUrl(String userId) {
        return url("/api/goods/user/" + Uri.encode(userId));
    }

    public static String getGoodsPropQueryUrl(String propId) {
        return url("/api/goods/prop/" + Uri.encode(propId));
    }

    public static String getMailRewardQueryUrl() {
        return url("/api/mail/query");
    }

    public static String getMailRewardGainUrl() {
        return url("/api/mail/gain");
    }

    public static String getMailRewardCheckUrl() {
        return url("/api/mail/check");
    }

    public static String getAlmanacUrl(String gameId, String userId) {
        return url("/api/game/" + Uri.encode(gameId) + "/user/" + Uri.encode(userId));
    }
}
