/*
 * Adapts a ResultCallback to one Callback, passing each failure and each success JSON on unchanged
 * and reporting lost network as code -1001 with a fixed message; onStart does nothing. The
 * callback is used without a null check, so one must be given at construction.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ResultCallback;

import org.json.JSONObject;

final class GameUserListener implements ResultCallback {

    private Callback callback;

    GameUserListener(Callback callback) {
        this.callback = callback;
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
        this.callback.succeed(responseJson);
    }

    @Override
    public final void onNetworkUnavailable() {
        this.callback.failed("-1001", "networking unavailable");
    }
}
