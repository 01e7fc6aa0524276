package com.bradaria.weak.networking.token;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradaria.weak.networking.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends every request of the SDK on one AsyncHttpClient.
 */
public final class HttpRequester {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, ResultCallback callback) {
        if (isNetworkAvailable(callback)) {
            client.get(url, handlerFor(url, callback));
        }
    }

    public static void post(String url, RequestParams params, ResultCallback callback) {
        if (isNetworkAvailable(callback)) {
            client.post(url, params, handlerFor(url, callback));
        }
    }

    /**
     * With no active network nothing is sent and the callback hears of it.
     */
    private static boolean isNetworkAvailable(ResultCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        callback.onNetworkUnavailable();
        return false;
    }

    /**
     * OAuth token URLs answer a bare OAuth body; every other URL answers the {code,msg,obj}
     * envelope.
     */
    private static JsonHttpResponseHandler handlerFor(String url, ResultCallback callback) {
        return url.contains("/iceauthz/oauth/") ? new ObjectResponseHandler(callback)
                : new ResultHandler(callback);
    }
}
