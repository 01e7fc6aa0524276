/*
 * Robolectric tests of the reward ad's flow, checked through what it logs under LogUtils.TAG and
 * the toasts it shows. Each test builds a running player Activity, initialises the ad and loads a
 * unit, then compares the results.
 */
package app.ads.reward;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.kkk.tools.LogUtils;

import com.calmelia.kkk.cityscape.CityscapePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnythinkRewardAdTest {

    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        // Keeps the messages in the order they were logged, so the assertion checks the sequence
        // of callbacks and not only that they occurred.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtils.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void aLoadedVideoIsShownAndRewarded() {
        AnythinkRewardAd ad = new AnythinkRewardAd(Robolectric.buildActivity(CityscapePlayerActivity.class).setup().get());
        ad.initSdk("app1", "key1");
        ad.loadRewardVideo("unit1");
        assertEquals(List.of("广告加载成功回调", "onRewardedVideoAdPlayStart：", "发放激励", "广告播放结束", "广告关闭"), logs());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aLoadOrPlayFailureShowsAToast() {
        Activity activity = Robolectric.buildActivity(CityscapePlayerActivity.class).setup().get();
        AnythinkRewardAd ad = new AnythinkRewardAd(activity);
        ad.initSdk("app1", "key1");
        // An empty unit id must end in the load-failure toast.
        ad.loadRewardVideo("");
        assertEquals("广告加载失败!", ShadowToast.getTextOfLatestToast());
        // Finishing the Activity first makes the next load, with a valid unit, end in the
        // play-failure toast instead; a count of 2 shows that neither path added an extra toast.
        activity.finish();
        ad.loadRewardVideo("unit1");
        assertEquals("广告播放失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
