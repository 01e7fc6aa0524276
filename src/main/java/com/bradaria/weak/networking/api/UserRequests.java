/*
 * Offers the same four user requests as the static methods of UserApi, with the same URLs, fields
 * and listeners, but as a final class with no instance side. Each method rejects a null Callback
 * first, then posts or gets through HttpRequester.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.UrlBuilder;
import com.loopj.android.http.RequestParams;

public final class UserRequests {
	
	/**
	 * Query all mail and reward in mail for specified user.
	 * 
	 * @param uid
	 * @param callback
	 */
	public static void fetchUserProfile(String uid, Callback callback) {
		// The check runs before RequestParams or a URL is built, so a null callback sends nothing.
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		RequestParams params = new RequestParams();
		String url = UrlBuilder.getMailRewardQueryUrl();
		params.put("user_id", uid);
		// GameConfig.gameId is read when the call runs, so a later change to it affects only later
		// requests.
		params.put("game_id", GameConfig.gameId);
		RewardListListener listener = new RewardListListener(callback);
		HttpRequester.post(url, params, listener);
	}
	
	/**
	 * Collect reward from mail.
	 * 
	 * @param uid
	 * @param rewardId
	 * @param callback
	 */
	public static void claimReward(String uid, String rewardId,
			Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		// Only user_id and reward_id are posted here; no game id is added.
		params.put("reward_id", rewardId);

		String url = UrlBuilder.getMailRewardGainUrl();
		RewardGainListener wrapper = new RewardGainListener(callback);
		HttpRequester.post(url, params, wrapper);
	}
	
	/**
	 * Synchronize user's modification of game on backend.
	 * 
	 * @param changed
	 * @param uid
	 * @param callback
	 */
	public static void updateUserStatus(boolean changed, String uid,
			Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		RequestParams params = new RequestParams();
		String url = UrlBuilder.getMailRewardCheckUrl();
		params.put("user_id", uid);
		params.put("game_id", GameConfig.gameId);
		// The boolean goes out as the text "true" or "false".
		params.put("ischange", changed+"");
		RewardCheckListener wrapper = new RewardCheckListener(
				callback);
		HttpRequester.post(url, params, wrapper);
	}
	
	public static void fetchGameUser(String uid, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		// GET with no body: the game id and uid travel in the URL from UrlBuilder.
		String url = UrlBuilder.getAlmanacUrl(GameConfig.gameId, uid);
		GameUserListener wrapper = new GameUserListener(callback);
		HttpRequester.get(url, wrapper);
	}

}
