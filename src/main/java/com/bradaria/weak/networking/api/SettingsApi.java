package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ApiRequests;

/**
 * Passes the Callback on as given. Its listener calls it on every result without a null check.
 */
public final class SettingsApi {

	/**
	 * Query settings of game on backend.
	 * 
	 * @param callback
	 */
	public static void fetchSettings(Callback callback) {
		ApiRequests.requestSignInConfig(new ConfigListener(callback));
	}
	
	/**
	 * Query bulletins of game on backend.
	 * 
	 * @param forced
	 * @param callback
	 */
	public static void fetchConfig(boolean forced, Callback callback) {
		ApiRequests.requestBulletin(forced, new BulletinListener(callback));
	}
	
}
