package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): loads one banner for any
 * non-empty placement id into the config's container, answering on the main looper.
 */
public class MMAdBanner {
    public static final int ERROR_EMPTY_PLACEMENT_ID = 1;

    private final String mPlacementId;

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }

    public MMAdBanner(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    listener.onBannerAdLoadError(new MMAdError(ERROR_EMPTY_PLACEMENT_ID, "empty placement id"));
                } else {
                    listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config.getBannerContainer(), mPlacementId)));
                }
            }
        });
    }
}
