/*
 * Runs on the looper it is given, which is the main looper in TokenManager. For message what == 1
 * it stamps the current time as the token time and starts TokenManager.refreshToken; it ignores
 * other messages.
 */
package com.bradaria.weak.networking.token;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RefreshHandler extends Handler {

    RefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                TokenManager.saveNewTokenTime();
                TokenManager.refreshToken();
                break;
            default:
                break;
        }
    }
}
