/*
 * Each load answers on the main looper, ignoring the config: an empty placement id fails with code
 * 1, any other id succeeds.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): loads an interstitial for
 * any non-empty placement id, answering on the main looper.
 */
public class MMAdFullScreenInterstitial {
    public static final int ERROR_EMPTY_PLACEMENT_ID = 1;

    private final String mPlacementId;

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }

    public MMAdFullScreenInterstitial(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    listener.onFullScreenInterstitialAdLoadError(new MMAdError(ERROR_EMPTY_PLACEMENT_ID, "empty placement id"));
                } else {
                    listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
                }
            }
        });
    }
}
