/*
 * Wraps the Anythink rewarded-video SDK for the activity held by the base class. initSdk sets up
 * and starts the SDK, and loadRewardVideo creates an ad for a unit id, loads it, and shows it as
 * soon as the load callback finds it ready. Both public methods first check by reflection that the
 * SDK classes are present, and do nothing if any is missing. Load and play failures are logged and
 * shown as a short toast, while the reward callback only logs.
 */
package app.ads.reward;

import android.app.Activity;
import android.widget.Toast;

import cn.kkk.tools.LogUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.console.game.common.sdk.base.AdSdkBase;
import com.console.game.common.sdk.widget.ToastHelper;

public class AnythinkRewardAd extends AdSdkBase {
    public AnythinkRewardAd(Activity activity) {
        super(activity);
    }

    /**
     * Returns false at the first ClassNotFoundException, so one missing class disables the whole
     * wrapper; Class.forName also initializes each class it finds.
     */
    private boolean isSdkAvailable() {
        try {
            Class.forName("com.anythink.core.api.ATSDK");
            Class.forName("com.anythink.core.api.ATAdInfo");
            Class.forName("com.anythink.core.api.AdError");
            Class.forName("com.anythink.rewardvideo.api.ATRewardVideoAd");
            Class.forName("com.anythink.rewardvideo.api.ATRewardVideoListener");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void loadRewardVideo(String adUnitId) {
        if (!isSdkAvailable()) return;
        // Each call builds a new ad object; it is final so the listener below can reach it, and
        // nothing else keeps a reference.
        final ATRewardVideoAd mRewardVideoAd = new ATRewardVideoAd(activity, adUnitId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                LogUtils.d("发放激励");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                LogUtils.d("onRewardedVideoAdPlayStart：");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                LogUtils.d("广告播放结束");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                LogUtils.e("广告播放失败：" + adError.printStackTrace());
                ToastHelper.makeText(activity, "广告播放失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                LogUtils.d("广告关闭");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                LogUtils.d("广告加载成功回调");
                // Shows the ad right after loading, so each loadRewardVideo call plays at most one
                // ad.
                if (mRewardVideoAd.isAdReady()) {
                    mRewardVideoAd.show(activity);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                LogUtils.e("广告加载失败：" + adError.printStackTrace());
                ToastHelper.makeText(activity, "广告加载失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                LogUtils.d("广告点击");
            }
        });
        mRewardVideoAd.load();
    }

    public void initSdk(String appId, String appKey) {
        if (!isSdkAvailable()) return;
        // Turns on the SDK's network debug logging every time, with no build check.
        ATSDK.setNetworkLogDebug(true);
        ATSDK.init(activity, appId, appKey);
        ATSDK.integrationChecking(activity); //用于检测TopOn 广告平台是否集成完成
    }
}
