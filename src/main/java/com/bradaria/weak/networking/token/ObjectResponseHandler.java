/*
 * Adapts a JsonHttpResponseHandler reply to a ResultCallback without looking inside the body. A
 * JSON object with HTTP 200 goes to onSuccess whole, any other success status becomes onFailure
 * with the status as code, and a JSON error response becomes onFailure with its text. A 401 first
 * starts TokenManager.refreshToken, so the caller still sees the failure while a new token is
 * fetched.
 */
package com.bradaria.weak.networking.token;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class ObjectResponseHandler extends JsonHttpResponseHandler {

    private ResultCallback callback;

    ObjectResponseHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
        if (statusCode == 401) {
            TokenManager.refreshToken();
        }
        if (this.callback != null) {
            // statusCode + "" turns 500 into "500"; with no error body the message is "unknown
            // error".
            this.callback.onFailure(statusCode + "",
                    errorResponse != null ? errorResponse.toString() : "unknown error");
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        if (this.callback != null) {
            if (statusCode == 200) {
                this.callback.onSuccess(responseJson);
            } else {
                this.callback.onFailure(statusCode + "", "unknown error");
            }
        }
    }
}
