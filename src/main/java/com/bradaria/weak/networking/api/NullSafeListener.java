package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ResultCallback;

import org.json.JSONObject;

/**
 * Passes events to the wrapped Callback; each event is dropped when it is null.
 */
public class NullSafeListener implements ResultCallback {

	private Callback callback;
	
	public NullSafeListener() {
		this(null);
	}
	
	NullSafeListener(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onStart2() {
	}

	@Override
	public final void onFailure2(String code, String message) {
		if (callback != null) {
			callback.failed(code, message);
		}
	}

	@Override
	public final void onSuccess2(JSONObject result) {
		if (callback != null) {
			callback.succeed(result);
		}
	}

	@Override
	public final void onNetworkUnavailable() {
		if (callback != null) {
			callback.failed("-1001", "networking unavailable");
		}
	}
}
