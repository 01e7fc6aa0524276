/*
 * Issues three GET queries whose URLs UrlBuilder builds: a mall query for the configured game id,
 * a goods query by uid and a goods-prop query by propId. Each first rejects a null Callback.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.UrlBuilder;

public final class RequestDispatcher {

	public static void fetchDefault(Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		String url = UrlBuilder.getMallQueryUrl(GameConfig.gameId);
		// UserApi serves only as a relay here; its handlers call the Callback without a null
		// check, which the guard above satisfies.
		UserApi mallListener = new UserApi(callback);
		HttpRequester.get(url, mallListener);
	}
	
	public static void fetchByKey(String uid, Callback callback) {		
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		String url = UrlBuilder.getGoodsQueryUrl(uid);
		GoodsListener listener = new GoodsListener(callback);
		HttpRequester.get(url, listener);
	}
	
	public static void fetchByName(String propId, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		String url = UrlBuilder.getGoodsPropQueryUrl(propId);
		GoodsPropListener listener = new GoodsPropListener(callback);
		HttpRequester.get(url, listener);
	}

}
