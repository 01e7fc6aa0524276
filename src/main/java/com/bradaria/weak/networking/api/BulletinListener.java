package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ResultCallback;

import org.json.JSONObject;

/**
 * Passes every result to the wrapped Callback unchanged and ignores onStart. The callback must be
 * non-null, because no handler checks it.
 */
final class BulletinListener implements ResultCallback {

	private Callback callback;

	BulletinListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onFailure(String code, String message) {
		callback.failed(code, message);
	}

	@Override
	public final void onSuccess(JSONObject result) {
		callback.succeed(result);
	}

	@Override
	public final void onNetworkUnavailable() {
		callback.failed("-1001", "networking unavailable");
	}
}
