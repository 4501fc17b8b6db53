/*
 * Checks XiaomiAD through the game events it reports. Each test builds the adapter on a fresh
 * activity with five keyed placements, drives requests or SDK callbacks, and compares the logged
 * "game event" lines in order. SDK answers wait on the main looper: idle() delivers them, and
 * idleFor() reaches the retry delays. ShadowSystemClock.advanceBy together with awaitEvents
 * reaches the show time-out, which is reported outside the looper.
 */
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

import com.xiaomi.ad.mediation.MMAdError;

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
        // There is no idle yet, so init has not answered when both requests arrive.
        XiaomiAD ad = create("app");
        ad.playRewardAd(request("reward", "true"));
        ad.playRewardAd(request("reward", "false"));
        // Only the show answers at once, under network "max"; the preload is held without any
        // event.
        assertEquals(Arrays.asList("Reward CallFinish max r1 not ready"), events());
        idle();
        assertTrue(ad.isRewardAdLoaded("reward"));

        ShadowLog.clear();
        // An empty appid makes the stub's init call onFailed, and the preload queued before that
        // is expected never to load.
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
        // After CallFinish a new load starts by itself, so the list ends with a second
        // LoadedSuccess and the ad counts as loaded again.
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
        // Load and play both fit in one idle(), which also runs tasks posted while it drains.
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
        // ParamBannerDir "Top" is expected to set the container's gravity. A showing banner
        // reports no PlayEnd or CallFinish.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("Banner LoadedSuccess xiaomi b1 null", "Banner PlayStart xiaomi b1 null"), events());

        // Removal takes effect without idle(). Showing again afterwards loads a fresh banner into
        // the same container.
        ad.removeBanner(remove());
        assertEquals(0, container.getChildCount());
        assertFalse(ad.isBannerAdLoaded("banner"));
        ad.playBannerAd(show);
        idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void keyWithoutPlacementIsNotFound() {
        XiaomiAD ad = started();
        // Both answers come without idle(), with network "max" and a null placement id.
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
        // The stub fails the empty placement id, and the waiting show ends with the same message.
        assertEquals(Arrays.asList("Reward LoadedFail xiaomi  empty placement id",
                "Reward CallFinish xiaomi  empty placement id"), events());
        // Retries come 2000 ms after the first failure and 4000 ms after the next, each adding
        // only a LoadedFail. So 1999 ms leaves 2 events, 1 more ms makes 3, and 3999 + 1 ms make
        // the fourth.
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
        // No idle() runs here, so the load answer is still queued when the clock passes the 3000
        // ms limit.
        ad.playRewardAd(request("reward", "false"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        awaitEvents(1);
        // The late load arrives after the time-out and is kept, so the ad counts as loaded.
        idle();
        assertEquals(Arrays.asList("Reward CallFinish xiaomi r1 time out", "Reward LoadedSuccess xiaomi r1 null"), events());
        assertTrue(ad.isRewardAdLoaded("reward"));
    }

    @Test
    public void playDuringATickKeepsTheTimerRunning() throws InterruptedException {
        // The game asks for another ad as soon as one times out, while the timer walks its ads.
        XiaomiAD ad = create(new XiaomiAD() {
            @Override
            public void notifyGameADEvent(ADType type, ADEvent event, String network, String placementId, String msg) {
                super.notifyGameADEvent(type, event, network, placementId, msg);
                // Only r1's time-out asks again, so r2's own time-out does not start a loop.
                if ("r1".equals(placementId) && "time out".equals(msg)) {
                    playRewardAd(request("reward2", "false"));
                }
            }
        }, "app");
        idle();
        ad.playRewardAd(request("reward", "false"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        awaitEvents(1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        // The r2 time-out must still be reported, so a request made inside a timer callback must
        // not stop the timer.
        awaitEvents(2);
        assertEquals(Arrays.asList("Reward CallFinish xiaomi r1 time out", "Reward CallFinish xiaomi r2 time out"), events());
    }

    @Test
    public void showErrorDropsTheAdAndLoadsAnother() {
        XiaomiAD ad = started();
        XiaomiRewardAD reward = new XiaomiRewardAD("r1", ad);
        reward.play(true);
        XiaomiInterstitialAD interstitial = new XiaomiInterstitialAD("i1", ad);
        interstitial.play(true);
        // Both ads are expected to hold a load after this idle(), which the render errors then
        // drop.
        idle();
        // null is passed as the ad, so the error handlers must not rely on it. The replacement
        // loads arrive on the next idle().
        reward.onAdError(null, new MMAdError(2, "render"));
        interstitial.onAdRenderFail(null, 2, "render");
        assertFalse(reward.isLoaded() || interstitial.isLoaded());
        idle();
        assertTrue(reward.isLoaded() && interstitial.isLoaded());
    }

    @Test
    public void cancelledRewardAndSkippedInterstitial() {
        XiaomiAD ad = started();
        XiaomiRewardAD reward = new XiaomiRewardAD("r1", ad);
        reward.play(true);
        idle();
        // Closing without completion or reward is reported as CallFinish "cancel".
        reward.onAdShown(null);
        reward.onAdClosed(null);
        XiaomiInterstitialAD interstitial = new XiaomiInterstitialAD("i1", ad);
        // This interstitial was never loaded, yet shown and complete still report PlayStart and
        // PlayEnd; a skip adds no event.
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
        // A preload is expected to add no view; only the later show puts the banner in the
        // container.
        assertEquals(0, container.getChildCount());
        ad.playBannerAd(request("banner", "false"));
        idle();
        assertEquals(1, container.getChildCount());
        ad.removeBanner(remove());
        assertEquals(0, container.getChildCount());
    }

    private XiaomiAD create(String appid) {
        return create(new XiaomiAD(), appid);
    }

    private XiaomiAD create(XiaomiAD ad, String appid) {
        // Keys differ from placement ids. "broken" has an empty id that the stubs fail. The banner
        // gets no size, so GameADSDK reads 0 for both width and height.
        Bundle data = new Bundle();
        data.putBundle("reward", placement("Reward", "r1"));
        data.putBundle("reward2", placement("Reward", "r2"));
        data.putBundle("broken", placement("Reward", ""));
        data.putBundle("interstitial", placement("Interstitial", "i1"));
        data.putBundle("banner", placement("Banner", "b1"));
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
        // Each entry reads "type event network placementId msg". String.format prints null as
        // "null" and an empty id as nothing, hence the double space in "xiaomi  empty placement
        // id".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OKSDK")) {
            if (item.msg.startsWith("game event: ")) {
                events.add(item.msg.substring("game event: ".length()));
            }
        }
        return events;
    }

    /** Waits up to 5 s of real time for the timer thread to report. */
    private static void awaitEvents(int count) throws InterruptedException {
        // Returns quietly at the deadline, so the next assertion fails on the short list.
        long deadline = System.currentTimeMillis() + 5000;
        while (events().size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward and runs each task that falls due in that span; idle()
        // alone runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
