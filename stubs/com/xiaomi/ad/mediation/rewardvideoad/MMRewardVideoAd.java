package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): a loaded reward video,
 * played on the main looper as a user who watches to the end.
 */
public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener mListener;

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity is ignored and nothing is displayed, whereas the SDK plays the video in that
     * activity.
     */
    public void showAd(Activity activity) {
        final RewardVideoAdInteractionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown(MMRewardVideoAd.this);
                listener.onAdVideoComplete(MMRewardVideoAd.this);
                listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
                listener.onAdClosed(MMRewardVideoAd.this);
            }
        });
    }
}
