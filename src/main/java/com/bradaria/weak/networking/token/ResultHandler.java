/*
 * Turns a JsonHttpResponseHandler reply into one ResultCallback call by reading the service's
 * envelope. For HTTP 200 the body's "code" decides: "0" sends its "obj" to onSuccess, and anything
 * else sends code and msg to onFailure. A non-200 status, a text error body or a JSON error body
 * all become onFailure with the status as code, and a 401 JSON error also starts
 * TokenManager.refreshToken. Nothing is reported when the callback is null.
 */
package com.bradaria.weak.networking.token;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求处理
 */
final class ResultHandler extends JsonHttpResponseHandler {

    private ResultCallback callback;

    ResultHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
        // The response text is dropped; the caller sees only the status and "unknown error".
        if (this.callback != null) {
            this.callback.onFailure(statusCode + "", "unknown error");
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
        if (statusCode == 401) {
            // The refresh runs alongside the failure report; the failed request itself is not
            // repeated here.
            TokenManager.refreshToken();
        }
        if (this.callback != null) {
            this.callback.onFailure(statusCode + "",
                    errorResponse != null ? errorResponse.toString() : "unknown error");
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        // An HTTP 200 can still be a failure: the body's "code" must be "0", otherwise code and
        // "msg" go to the callback's onFailure.
        if (this.callback != null) {
            if (statusCode == 200) {
                String code;
                String msg;
                try {
                    // A body without "code" throws into the -1000 branch, so {"obj":{}} under HTTP
                    // 200 is reported as failure -1000.
                    code = responseJson.getString("code");
                    if (code == null) {
                        code = "-1";
                    }
                    if (code.equals("0")) {
                        msg = "";
                    } else {
                        // msg is read only for non-zero codes; a non-zero code without "msg" also
                        // ends as -1000.
                        msg = responseJson.getString("msg");
                    }
                    if (msg == null) {
                        msg = "unknown error";
                    }
                } catch (JSONException e) {
                    code = "-1000";
                    msg = "unknown error";
                }

                if (!code.equals("0")) {
                    this.callback.onFailure(code, msg);
                } else {
                    JSONObject obj;
                    try {
                        obj = responseJson.getJSONObject("obj");
                        Log.e("MESSAGE", obj.toString());
                    } catch (JSONException e) {
                        // A success without "obj" still calls onSuccess, with an empty object.
                        obj = new JSONObject();
                    }
                    this.callback.onSuccess(obj);
                }

            } else {
                // Other success statuses such as 204 become failure "204" with an empty message.
                this.callback.onFailure(statusCode + "", "");
            }
        }
    }
}
