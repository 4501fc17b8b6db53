package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): a loaded interstitial,
 * played on the main looper as a user who watches to the end.
 */
public class MMFullScreenInterstitialAd {
    private FullScreenInterstitialAdInteractionListener mListener;

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String error);
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity is ignored and nothing is displayed, whereas the SDK shows the ad in that
     * activity.
     */
    public void showAd(Activity activity) {
        final FullScreenInterstitialAdInteractionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown(MMFullScreenInterstitialAd.this);
                listener.onAdVideoComplete(MMFullScreenInterstitialAd.this);
                listener.onAdClosed(MMFullScreenInterstitialAd.this);
            }
        });
    }
}
