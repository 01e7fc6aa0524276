/*
 * CountDownTimer that TokenManager.checkTokenExpiry sets up with the token's remaining lifetime.
 * Each tick stamps the token time and posts message 1 to TokenManager.mainHandler, which starts a
 * refresh; finishing does nothing.
 */
package com.bradaria.weak.networking.token;

import android.os.CountDownTimer;

final class TokenRefreshTimer extends CountDownTimer {

    TokenRefreshTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public final void onFinish() {
    }

    /**
     * 每隔 countDownInterval 毫秒回调一次 onTick
     */
    @Override
    public final void onTick(long millisUntilFinished) {
        TokenManager.saveNewTokenTime();
        TokenManager.mainHandler.sendEmptyMessage(1);
    }
}
