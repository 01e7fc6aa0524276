/*
 * Builds the form parameters for ranking, score, gift code, sign-in and bulletin requests and
 * hands them, with a signed URL, to HttpRequester, which checks the network and then sends
 * asynchronously. None of these paths contains /iceauthz/oauth/, so ResultHandler parses every
 * reply as the {code,msg,obj} envelope before the ResultCallback hears of it. The URL is signed at
 * the moment of each call, so each request carries its own timestamp.
 */
package com.bradaria.weak.networking.token;

import com.loopj.android.http.RequestParams;

/**
 * The ranking, gift code, sign-in and bulletin requests, each sent with its arguments.
 */
public final class ApiRequests {

    /**
     * Ranking history of one term: count records, in reverse order when isRevert is "true".
     */
    public static void requestRankRecords(String gid, int term, int count, String isRevert,
                                          ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("gid", gid);
        params.put("term", term);
        params.put("count", count);
        params.put("is_revert", isRevert);
        // Without an active network nothing is posted, and only onNetworkUnavailable is called.
        HttpRequester.post(UrlBuilder.url("/api/rank/records"), params, callback);
    }

    public static void requestRangeRank(int index, int length, String uid, String name, String icon,
                                        ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("length", length);
        params.put("uid", uid);
        params.put("name", name);
        params.put("icon", icon);
        HttpRequester.post(UrlBuilder.url("/api/rank/range"), params, callback);
    }

    /**
     * Positions from..to of the ranking gtid.
     */
    public static void requestRank(String gtid, int from, int to, String type, ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("gtid", gtid);
        params.put("from", from);
        params.put("to", to);
        params.put("type", type);
        HttpRequester.post(UrlBuilder.url("/api/rank/list"), params, callback);
    }

    /**
     * Here and in requestGiftExchange the caller builds the params; this method adds nothing to
     * them.
     */
    public static void requestSubmitScore(RequestParams params, ResultCallback callback) {
        HttpRequester.post(UrlBuilder.url("/api/rank/submit"), params, callback);
    }

    public static void requestSingleRank(String uid, String gtid, String type, ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("gtid", gtid);
        params.put("type", type);
        HttpRequester.post(UrlBuilder.url("/api/rank/user"), params, callback);
    }

    public static void requestGiftExchange(RequestParams params, ResultCallback callback) {
        HttpRequester.post(UrlBuilder.url("/api/gift/exchange"), params, callback);
    }

    public static void requestSignInConfig(ResultCallback callback) {
        // The only GET in the class: it sends no parameters, just the signed URL.
        HttpRequester.get(UrlBuilder.url("/api/signin/config"), callback);
    }

    public static void requestBulletin(boolean disableCache, ResultCallback callback) {
        RequestParams params = new RequestParams();
        // The concatenation sends the flag as the text "true" or "false".
        params.put("disable_cache", disableCache + "");
        HttpRequester.post(UrlBuilder.url("/api/bulletin"), params, callback);
    }
}
