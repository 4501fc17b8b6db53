package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): loads a reward video for
 * any non-empty placement id, answering on the main looper.
 */
public class MMAdRewardVideo {
    public static final int ERROR_EMPTY_PLACEMENT_ID = 1;

    private final String mPlacementId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    listener.onRewardVideoAdLoadError(new MMAdError(ERROR_EMPTY_PLACEMENT_ID, "empty placement id"));
                } else {
                    listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
                }
            }
        });
    }
}
