/*
 * Handles cloud-save requests. fetchAbstract posts a user and flag to the archive query URL and
 * lets a GiftCodeApi listener unpack the gzip-wrapped data_packet in the reply. uploadDataPacket
 * gzips the save text, wraps it in a small JSON object and posts it with a DataApi instance as
 * listener. The instance side forwards each outcome unchanged to the Callback it wraps.
 */
package com.bradaria.weak.networking.api;

import android.util.Log;

import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.ResultCallback;
import com.bradaria.weak.networking.token.UrlBuilder;
import com.bradaria.weak.networking.utils.GzipUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DataApi implements ResultCallback {

    /**
     * Set only through the private constructor used by uploadDataPacket; the handlers call it
     * without a null check.
     */
    Callback callback;

    private DataApi(Callback callback) {
        this.callback = callback;
    }

    public DataApi() {
    }

    /**
     * 获取云存档摘要
     */
    public static void fetchAbstract(String userId, String isAbstract, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", GameConfig.gameId);
        params.put("is_abstract", isAbstract);
        // GiftCodeApi.onSuccess replaces a data_packet wrapper marked "Gzip" in the reply with its
        // decompressed text.
        HttpRequester.post(UrlBuilder.getCloudArchiveQueryUrl(), params, new GiftCodeApi(callback));
    }

    /**
     * 上传云存档数据
     */
    public static void uploadDataPacket(String userId, String dataPacket,
                                        String abstractivePacket, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", GameConfig.gameId);

        // The wrapper is {"data": gzipped text, "compress": "Gzip"}, the shape
        // GiftCodeApi.onSuccess looks for when reading it back.
        JSONObject compressedObject = new JSONObject();
        try {
            compressedObject.put("data", GzipUtils.compress(dataPacket));
            compressedObject.put("compress", "Gzip");
        } catch (JSONException e) {
            // A JSON failure is only logged; whatever fields were put before it are still sent.
            Log.e("", e.toString());
        }

        params.put("data_packet", compressedObject.toString());
        // The abstract is sent as given, without compression.
        params.put("abstract", abstractivePacket);
        HttpRequester.post(UrlBuilder.getCloudArchiveCreateUrl(), params,
                new DataApi(callback));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailure(String code, String msg) {
        this.callback.failed(code, msg);
    }

    @Override
    public void onSuccess(JSONObject responseJson) {
        this.callback.succeed(responseJson);
    }

    @Override
    public void onNetworkUnavailable() {
        this.callback.failed("-1001", "networking unavailable");
    }
}
