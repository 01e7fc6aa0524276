package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.ApiRequests;
import com.loopj.android.http.RequestParams;

/**
 * Builds the same requests as the static methods of GameRequests. Each method throws
 * IllegalArgumentException on a null callback before sending anything.
 */
public final class ScoreApi {
	
	/**
	 * Query game ranking events,ranks etc.
	 * 
	 * @param term
	 * @param count
	 * @param isRevert
	 * @param callback
	 */
	public static void fetchRanking(int term, int count, String isRevert, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		// term, count and isRevert are passed on unchecked. The game id is read from GameConfig at
		// call time.
		ApiRequests.requestRankRecords(GameConfig.gameId, 
									term,
									count,
									isRevert,
									new RankingFetchListener(callback));
	}
	
	public static void submitRecord(int index, int length, String uid ,String name, String icon, Callback callback) {
		
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}

		ApiRequests.requestRangeRank(index, length, uid, name, icon,
				new RangeRankListener(callback));
	}

	public static void fetchRecords(String gtid, int from, int to, String type, Callback callback) {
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

		// Fields go as form parameters uid, gtid, gid and score.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("gtid", gtid);
		params.put("gid", GameConfig.gameId);
		// Float text form: 12.5f gives "12.5", and 10000000f gives "1.0E7".
		params.put("score", score+"");

		ApiRequests.requestSubmitScore(params, new ScoreListener(callback));
	}
	
	public static void fetchAchievement(String uid, String gtid, String type, Callback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null.");
		}
		ApiRequests.requestSingleRank(uid, gtid, type, new SingleRankListener(callback));
	}

}
