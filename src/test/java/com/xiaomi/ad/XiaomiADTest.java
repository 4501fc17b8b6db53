package com.xiaomi.ad;

import static com.xiaomi.ad.XiaomiADExample.placement;
import static com.xiaomi.ad.XiaomiADExample.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiaomiADTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startQueuesRequestsUntilInitSucceeds() {
        XiaomiAD ad = create("app");
        ad.playRewardAd(request("reward", "true"));
        ad.playRewardAd(request("reward", "false"));
        assertEquals(Arrays.asList("Reward CallFinish max r1 not ready"), events());
        idle();
        assertTrue(ad.isRewardAdLoaded("reward"));

        ShadowLog.clear();
        XiaomiAD failed = create("");
        failed.playRewardAd(request("reward", "true"));
        idle();
        failed.playRewardAd(request("reward", "false"));
        assertFalse(failed.isRewardAdLoaded("reward"));
        assertEquals(Arrays.asList("Reward CallFinish max r1 not ready"), events());
    }

    @Test
    public void rewardVideoPreloadsShowsAndPreloadsTheNext() {
        XiaomiAD ad = started();
        ad.playRewardAd(request("reward", "true"));
        idle();
        assertTrue(ad.isRewardAdLoaded("reward"));
        ad.playRewardAd(request("reward", "false"));
        idle();
        assertEquals(Arrays.asList("Reward LoadedSuccess xiaomi r1 null", "Reward PlayStart xiaomi r1 null",
                "Reward PlayEnd xiaomi r1 null", "Reward CallFinish xiaomi r1 null",
                "Reward LoadedSuccess xiaomi r1 null"), events());
        assertTrue(ad.isRewardAdLoaded("reward"));
    }

    @Test
    public void interstitialShowLoadsThenShows() {
        XiaomiAD ad = started();
        ad.playInterstitialAd(request("interstitial", "false"));
        idle();
        assertEquals(Arrays.asList("Interstitial LoadedSuccess xiaomi i1 null", "Interstitial PlayStart xiaomi i1 null",
                "Interstitial PlayEnd xiaomi i1 null", "Interstitial CallFinish xiaomi i1 null",
                "Interstitial LoadedSuccess xiaomi i1 null"), events());
    }

    @Test
    public void bannerShowsAtTopAndIsRemoved() {
        XiaomiAD ad = started();
        Bundle show = request("banner", "false");
        show.putString("ParamBannerDir", "Top");
        ad.playBannerAd(show);
        idle();
        ViewGroup container = bannerContainer();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("Banner LoadedSuccess xiaomi b1 null", "Banner PlayStart xiaomi b1 null"), events());

        ad.removeBanner(remove());
        assertEquals(0, container.getChildCount());
        assertFalse(ad.isBannerAdLoaded("banner"));
    }

    @Test
    public void keyWithoutPlacementIsNotFound() {
        XiaomiAD ad = started();
        ad.playRewardAd(request("missing", "false"));
        ad.playInterstitialAd(request("missing", "false"));
        assertEquals(Arrays.asList("Reward CallFinish max null not found",
                "Interstitial CallFinish max null not found"), events());
    }

    @Test
    public void failedLoadEndsTheWaitingShowAndRetriesWithBackoff() {
        XiaomiAD ad = started();
        ad.playRewardAd(request("broken", "false"));
        idle();
        assertEquals(Arrays.asList("Reward LoadedFail xiaomi  empty placement id",
                "Reward CallFinish xiaomi  empty placement id"), events());
        idleFor(1999);
        assertEquals(2, events().size());
        idleFor(1);
        assertEquals(3, events().size());
        idleFor(3999);
        assertEquals(3, events().size());
        idleFor(1);
        assertEquals("Reward LoadedFail xiaomi  empty placement id", events().get(3));
    }

    @Test
    public void showTimesOutAndKeepsTheLateAd() throws InterruptedException {
        XiaomiAD ad = started();
        ad.playRewardAd(request("reward", "false"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        long deadline = System.currentTimeMillis() + 5000;
        while (events().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(Arrays.asList("Reward CallFinish xiaomi r1 time out", "Reward LoadedSuccess xiaomi r1 null"), events());
        assertTrue(ad.isRewardAdLoaded("reward"));
    }

    @Test
    public void cancelledRewardAndSkippedInterstitial() {
        XiaomiAD ad = started();
        XiaomiRewardAD reward = new XiaomiRewardAD("r1", ad);
        reward.play(true);
        idle();
        reward.onAdShown(null);
        reward.onAdClosed(null);
        XiaomiInterstitialAD interstitial = new XiaomiInterstitialAD("i1", ad);
        interstitial.onAdShown(null);
        interstitial.onAdVideoComplete(null);
        interstitial.onAdVideoSkipped(null);
        assertEquals(Arrays.asList("Reward LoadedSuccess xiaomi r1 null", "Reward PlayStart xiaomi r1 null",
                "Reward CallFinish xiaomi r1 cancel", "Interstitial PlayStart xiaomi i1 null",
                "Interstitial PlayEnd xiaomi i1 null"), events());
    }

    @Test
    public void preloadedBannerShownThenRemoved() {
        XiaomiAD ad = started();
        ad.playBannerAd(request("banner", "true"));
        idle();
        ViewGroup container = bannerContainer();
        assertEquals(0, container.getChildCount());
        ad.playBannerAd(request("banner", "false"));
        idle();
        assertEquals(1, container.getChildCount());
        ad.removeBanner(remove());
        assertEquals(0, container.getChildCount());
    }

    private XiaomiAD create(String appid) {
        Bundle data = new Bundle();
        data.putBundle("reward", placement("Reward", "r1"));
        data.putBundle("broken", placement("Reward", ""));
        data.putBundle("interstitial", placement("Interstitial", "i1"));
        data.putBundle("banner", placement("Banner", "b1"));
        XiaomiAD ad = new XiaomiAD();
        ad.appid = appid;
        ad.appname = "Test";
        ad.onCreate(data, mActivity);
        return ad;
    }

    private XiaomiAD started() {
        XiaomiAD ad = create("app");
        idle();
        return ad;
    }

    private static Bundle remove() {
        Bundle bundle = request("banner", "");
        bundle.putString("ParamBannerDestroy", "true");
        return bundle;
    }

    private ViewGroup bannerContainer() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /** What the adapter told the game, as the framework stand-in logs it. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OKSDK")) {
            if (item.msg.startsWith("game event: ")) {
                events.add(item.msg.substring("game event: ".length()));
            }
        }
        return events;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
