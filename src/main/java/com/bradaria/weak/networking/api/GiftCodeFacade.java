/*
 * Posts a gift-code exchange for a user through ApiRequests.requestGiftExchange, with game_id from
 * GameConfig, in the same way as GiftCodeApi.redeemGiftCode. The reply reaches the caller through
 * an AccountApi, which forwards success and failure unchanged.
 */
package com.bradaria.weak.networking.api;

import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.ApiRequests;
import com.loopj.android.http.RequestParams;

/**
 * 礼品码兑换门面
 */
public final class GiftCodeFacade {

    /**
     * 礼品码兑换
     */
    public static void redeemGiftCode(String userId, String giftCode, Callback callback) {
        RequestParams params = new RequestParams();
        params.put("game_id", GameConfig.gameId);
        params.put("gift_code", giftCode);
        params.put("user_id", userId);
        ApiRequests.requestGiftExchange(params, new AccountApi(callback));
    }
}
