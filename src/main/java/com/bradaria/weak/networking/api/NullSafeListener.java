/*
 * Adapts ResultCallback events onto a Callback, reporting network loss as a failure with code
 * "-1001" and ignoring onStart.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ResultCallback;

import org.json.JSONObject;

/**
 * Passes events to the wrapped Callback; each event is dropped when it is null.
 */
public class NullSafeListener implements ResultCallback {

	private Callback callback;
	
	/**
	 * Passes null, so an instance built this way accepts every event and delivers none.
	 */
	public NullSafeListener() {
		this(null);
	}
	
	NullSafeListener(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onStart() {
	}

	@Override
	public final void onFailure(String code, String message) {
		if (callback != null) {
			callback.failed(code, message);
		}
	}

	@Override
	public final void onSuccess(JSONObject result) {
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
