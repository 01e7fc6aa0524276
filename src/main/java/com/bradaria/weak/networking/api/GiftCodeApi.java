/*
 * As a ResultCallback it handles cloud-archive replies. When the reply's data_packet holds a JSON
 * wrapper marked "Gzip", it decompresses the data before passing the whole reply to the Callback,
 * and it turns JSON errors into code -1000. The static redeemGiftCode posts a gift-code exchange
 * through ApiRequests and hands the reply to an AccountApi, which forwards it unchanged.
 */
package com.bradaria.weak.networking.api;

import android.text.TextUtils;

import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ApiRequests;
import com.bradaria.weak.networking.token.ResultCallback;
import com.bradaria.weak.networking.utils.GzipUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeApi implements ResultCallback {

    /**
     * May be null after the no-argument constructor; every handler checks it before calling.
     */
    private Callback callback;

    GiftCodeApi(Callback callback) {
        this.callback = callback;
    }

    public GiftCodeApi() {
    }

    /**
     * 礼品码兑换
     */
    public static void redeemGiftCode(String userId, String giftCode, Callback callback) {
        // game_id comes from GameConfig; the user id and code are sent as given.
        RequestParams params = new RequestParams();
        params.put("game_id", GameConfig.gameId);
        params.put("gift_code", giftCode);
        params.put("user_id", userId);
        ApiRequests.requestGiftExchange(params, new AccountApi(callback));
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
        String dataString;
        try {
            // getString throws when the reply has no data_packet key, which lands in the -1000
            // branch, so such a reply never reaches succeed.
            dataString = responseJson.getString("data_packet");
            // 有存档数据时解压后放回
            if (!TextUtils.isEmpty(dataString) && !"null".equals(dataString)) {
                // The packet text is itself JSON; a wrapper lacking "data" or "compress" also
                // throws into the -1000 branch.
                JSONObject dataObject = new JSONObject(dataString);
                String dataPacket = dataObject.getString("data");
                // Only a "Gzip" wrapper's "data" is decompressed; any other is passed on as it is.
                if (dataObject.getString("compress").equals("Gzip")) {
                    dataPacket = GzipUtils.decompress(dataPacket);
                }
                // The caller gets the restored text in place of the wrapper.
                responseJson.put("data_packet", dataPacket);
            }
            if (this.callback != null) {
                this.callback.succeed(responseJson);
            }
        } catch (JSONException e) {
            // Parse failures are reported as -1000 with the exception text as message.
            if (this.callback != null) {
                this.callback.failed("-1000", e.toString());
            }
        }
    }

    @Override
    public final void onNetworkUnavailable() {
        if (this.callback != null) {
            this.callback.failed("-1001", "networking unavailable");
        }
    }
}
