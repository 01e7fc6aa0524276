package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

/**
 * Stand-in for the AnyThink ad SDK: a rewarded video that loads once ATSDK is initialised and the
 * unit id is not empty, and plays start, reward, end and close on an activity that is not finishing.
 */
public class ATRewardVideoAd {

    private final String unitId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (!ATSDK.isInitialized()) {
            listener.onRewardedVideoAdFailed(new AdError("2001", "SDK not initialized"));
        } else if (TextUtils.isEmpty(unitId)) {
            listener.onRewardedVideoAdFailed(new AdError("2002", "ad unit id is empty"));
        } else {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo();
        if (!ready || activity.isFinishing()) {
            listener.onRewardedVideoAdPlayFailed(new AdError("3001", "ad cannot play now"), info);
            return;
        }
        ready = false;
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
