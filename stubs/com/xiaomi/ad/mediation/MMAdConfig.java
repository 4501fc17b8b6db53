/*
 * Stores load settings; only the banner container has a getter, and the stored activities are
 * never read.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): the settings of a load.
 */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;

    private ViewGroup mBannerContainer;
    private Activity mBannerActivity;
    private Activity mInsertActivity;
    private Activity mRewardVideoActivity;

    public void setBannerContainer(ViewGroup container) {
        mBannerContainer = container;
    }

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }

    public void setBannerActivity(Activity activity) {
        mBannerActivity = activity;
    }

    public void setInsertActivity(Activity activity) {
        mInsertActivity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        mRewardVideoActivity = activity;
    }
}
