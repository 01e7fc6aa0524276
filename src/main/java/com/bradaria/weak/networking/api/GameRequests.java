/*
 * Sends game ranking and score requests: each static method rejects a null Callback with
 * IllegalArgumentException, then hands its arguments to ApiRequests with a fresh listener that
 * relays the outcome to that Callback. The game id is read from GameConfig.gameId each time a
 * method runs. An instance is itself a ResultCallback that forwards events to a stored Callback
 * and drops them when none is stored, as after the public no-arg constructor.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.ApiRequests;
import com.bradaria.weak.networking.token.ResultCallback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GameRequests implements ResultCallback {

	private Callback callback;

	public GameRequests() {
	}

	
	/**
	 * Package-private, so only code in this package can bind an instance to a Callback; the value
	 * may still be null.
	 */
	GameRequests(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Query game ranking events,ranks etc.
	 * 
	 * @param term
	 * @param count
	 * @param isRevert
	 * @param callback
	 */
	public static void fetchRanking(int term, int count, String isRevert, Callback callback) {
		// The check runs before any request, so a null callback fails on the calling thread
		// instead of later in RankingFetchListener, whose handlers call it without a check.
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		ApiRequests.requestRankRecords(GameConfig.gameId, 
									term,
									count,
									isRevert,
									new RankingFetchListener(callback));
	}

	public static void submitRecord(int index, int length, String uid,
			String name, String icon, Callback callback) {

		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		ApiRequests.requestRangeRank(index, length, uid, name, icon,
				new RangeRankListener(callback));
	}

	public static void fetchRecords(String gtid, int from, int to, String type,
			Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		ApiRequests.requestRank(gtid, from, to, type, new RankListListener(callback));
	}

	/**
	 * Upload game data includes scores or others.
	 * 
	 * @param uid
	 * @param gtid
	 * @param score
	 * @param callback
	 */
	public static void submitScore(String uid, String gtid, float score, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("gtid", gtid);
		params.put("gid", GameConfig.gameId);
		// score+"" uses Java float-to-string conversion, so 3f is sent as "3.0" and 1.5f as "1.5".
		params.put("score", score+"");

		ApiRequests.requestSubmitScore(params, new ScoreListener(callback));
	}

	public static void fetchAchievement(String uid, String gtid, String type, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}
		ApiRequests.requestSingleRank(uid, gtid, type, new SingleRankListener(callback));
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onFailure(String code, String message) {
		// The Callback is null when the instance came from the no-arg constructor; the event is
		// then dropped.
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
			// Network loss reaches the caller through the ordinary failed path, with code "-1001".
			callback.failed("-1001", "networking unavailable");
		}
	}
}
