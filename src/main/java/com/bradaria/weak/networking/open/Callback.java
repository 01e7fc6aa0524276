package com.bradaria.weak.networking.open;

import org.json.JSONObject;

/**
 * Result of one SDK call.
 */
public interface Callback {

    void succeed(JSONObject object);

    void failed(String code, String description);
}
