/*
 * Four-event contract that HTTP response handlers call and api listeners implement to relay
 * outcomes, with failures carried as a string code and message.
 */
package com.bradaria.weak.networking.token;

import org.json.JSONObject;

public interface ResultCallback {

    void onStart();

    void onFailure(String code, String msg);

    void onSuccess(JSONObject responseJson);

    void onNetworkUnavailable();
}
