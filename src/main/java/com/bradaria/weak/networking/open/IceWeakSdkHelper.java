/*
 * Public entry point of the networking layer. init must run before any other call, because it
 * stores the application Context that HttpRequester and SharedPrefs read through App and fills
 * GameConfig, from which every request URL is built and signed. Each other method only passes its
 * arguments and Callback on to one api-class method, whose name can differ from the public one, so
 * the method it calls is the one to follow. Results arrive later on the Callback, not as return
 * values.
 */
package com.bradaria.weak.networking.open;

import android.content.Context;

import com.bradaria.weak.networking.App;
import com.bradaria.weak.networking.api.AccountApi;
import com.bradaria.weak.networking.api.DataApi;
import com.bradaria.weak.networking.api.GameRequests;
import com.bradaria.weak.networking.api.SessionApi;
import com.bradaria.weak.networking.api.UserApi;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.TokenManager;
import com.bradaria.weak.networking.utils.ChannelUtils;

/**
 * The SDK's entry: init, then one call per backend job, each handed to its api class.
 */
public final class IceWeakSdkHelper {

    /**
     * Keeps the application Context, reads the settings from the manifest, then checks the token.
     */
    public static void init(Context context) {
        // Stored first, because HttpRequester's network check and SharedPrefs both read
        // App.getContext(), so a request started before this line would find no Context.
        App.setContext(context);
        GameConfig.gameId = ChannelUtils.getMetaData(context, "BRADARIA_GAME_ID");
        GameConfig.clientSecret = ChannelUtils.getMetaData(context, "BRADARIA_CLIENT_SECRET");
        GameConfig.baseUrl = ChannelUtils.getMetaData(context, "BRADARIA_BASE_URL");
        // Called only once GameConfig is filled, so any URL built from here on has its base and
        // secret; the tests wait after init until TokenManager holds a non-empty token.
        TokenManager.checkTokenExpiry();
    }

    public static void uniqueTouristLogin(String touristToken, Callback callback) {
        AccountApi.deviceLogin(touristToken, callback);
    }

    public static void modifyUserInfo(String userId, String nickname, String avatarUrl, Callback callback) {
        AccountApi.updateProfile(userId, nickname, avatarUrl, callback);
    }

    public static void getServerTime(Callback callback) {
        // getServerTime is served by AccountApi.guestLogin, and the Callback receives whatever
        // that call reports.
        AccountApi.guestLogin(callback);
    }

    public static void submitUserScore(String userId, String rankId, float score, Callback callback) {
        GameRequests.submitScore(userId, rankId, score, callback);
    }

    public static void createCloudArchive(String userId, String dataPacket, String abstractivePacket,
                                          Callback callback) {
        DataApi.uploadDataPacket(userId, dataPacket, abstractivePacket, callback);
    }

    public static void getCloudArchive(String userId, String isAbstract, Callback callback) {
        DataApi.fetchAbstract(userId, isAbstract, callback);
    }

    public static void getRankList(String rankId, int start, int end, String type, Callback callback) {
        GameRequests.fetchRecords(rankId, start, end, type, callback);
    }

    public static void getUserRank(String userId, String rankId, String type, Callback callback) {
        GameRequests.fetchAchievement(userId, rankId, type, callback);
    }

    public static void getRankRecords(int term, int count, String isRevert, Callback callback) {
        GameRequests.fetchRanking(term, count, isRevert, callback);
    }

    public static void requestRewardList(String userId, Callback callback) {
        UserApi.fetchUserProfile(userId, callback);
    }

    public static void getSignIn(Callback callback) {
        // Sign-in goes through SessionApi.refreshSession, which takes no user id.
        SessionApi.refreshSession(callback);
    }

    public static void gainReward(String userId, String rewardId, Callback callback) {
        UserApi.claimReward(userId, rewardId, callback);
    }

    public static void checkNewReward(boolean changed, String userId, Callback callback) {
        UserApi.updateUserStatus(changed, userId, callback);
    }
}
