/*
 * Drives XiaomiAD the way the game's ad framework would. It builds keyed placements, sets appid
 * and appname, and calls onCreate. It then sends preload, show and remove requests and prints each
 * step. The SDK answers wait on the main looper, so each request is followed by idle() to deliver
 * them.
 */
package com.xiaomi.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game ad framework's part: creates the adapter, hands it the placements and passes the
 * game's ad requests on. Every log line shows, the events for the game among them.
 * Run with: mvn -B test -Dtest=XiaomiADExample
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiADExample {
    @Test
    public void run() {
        // From here every Log call, the "game event" lines among them, goes to standard output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Bundle data = new Bundle();
        data.putBundle("reward", placement("Reward", "reward-1"));
        data.putBundle("interstitial", placement("Interstitial", "interstitial-1"));
        Bundle banner = placement("Banner", "banner-1");
        banner.putInt("Width", 320);
        banner.putInt("Height", 50);
        data.putBundle("banner", banner);

        XiaomiAD ad = new XiaomiAD();
        // Must be set before onCreate; the tests expect an empty appid to leave preloads unserved.
        ad.appid = "example-app";
        ad.appname = "Example";
        ad.onCreate(data, activity);

        System.out.println("-- before init: a reward preload (queued) and a reward show");
        // Init has not answered yet, so the preload waits for it, while the show gets CallFinish
        // "not ready" at once.
        ad.playRewardAd(request("reward", "true"));
        ad.playRewardAd(request("reward", "false"));
        idle();

        System.out.println("-- isRewardAdLoaded: " + ad.isRewardAdLoaded("reward"));
        System.out.println("-- show the reward video");
        ad.playRewardAd(request("reward", "false"));
        idle();
        System.out.println("-- show the interstitial");
        // Nothing is preloaded for this key, so the show loads first and plays when the load
        // arrives.
        ad.playInterstitialAd(request("interstitial", "false"));
        idle();
        System.out.println("-- show the banner at the bottom");
        Bundle show = request("banner", "false");
        show.putString("ParamBannerDir", "Bottom");
        ad.playBannerAd(show);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the content view's last child as the banner's container, the same way the tests
        // find it.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        System.out.println("-- views in the banner's container: " + container.getChildCount());
        System.out.println("-- remove the banner");
        Bundle remove = request("banner", "");
        remove.putString("ParamBannerDestroy", "true");
        ad.removeBanner(remove);
        idle();
        System.out.println("-- views in the banner's container: " + container.getChildCount());

        System.out.println("-- a key with no placement");
        // The tests expect an immediate CallFinish here, with network "max", a null placement id
        // and "not found".
        ad.playRewardAd(request("missing", "false"));
    }

    static Bundle placement(String type, String placementId) {
        Bundle item = new Bundle();
        item.putString("ADType", type);
        item.putString("PlacementId", placementId);
        return item;
    }

    /**
     * An init of "true" only preloads and "false" shows; the remove request sends an empty string.
     */
    static Bundle request(String key, String init) {
        Bundle bundle = new Bundle();
        bundle.putString("ParamVideoName", key);
        bundle.putString("ParamVideoInit", init);
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
