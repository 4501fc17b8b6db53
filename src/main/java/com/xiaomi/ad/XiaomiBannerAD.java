/*
 * Manages one banner placement. It lazily creates the SDK banner and a full-width container on the
 * game activity, loads one banner at a time and shows it on request. mIsLoadingAD,
 * mIsPlayADAfterLoad and isShowing coordinate play, removeBanner and the load callbacks, so a show
 * asked for during a load happens when that load succeeds. A failed load schedules a retry with a
 * doubling delay, and ad events are forwarded to the owning XiaomiAD through notifyGameADEvent.
 */
package com.xiaomi.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class XiaomiBannerAD extends GameBaseAD implements MMAdBanner.BannerAdListener, MMBannerAd.AdBannerActionListener {
    private MMAdConfig mAdConfig;
    private MMAdBanner mAdBanner;
    private MMBannerAd mPlayingBanner;
    private ViewGroup mBannerContainer;

    /**
     * True from a load call until its success or error callback, and it blocks a second concurrent
     * load.
     */
    private boolean mIsLoadingAD;
    /**
     * Marks a show request waiting on the current load. removeBanner and a load error clear it.
     */
    private boolean mIsPlayADAfterLoad;
    /**
     * Counts consecutive load errors; a successful load resets it to 0.
     */
    private int mRetryAttempt;

    private GameADSDK.ADBannerDir mBannerDir;
    /**
     * True from show() until removeBanner destroys the banner.
     */
    private boolean isShowing;

    public XiaomiBannerAD(String placementId, XiaomiAD listener) {
        super(placementId, listener);
    }

    @Override
    public boolean isLoaded() {
        return mPlayingBanner != null;
    }

    /**
     * The first call builds the banner, container and config, then starts a load. Later calls show
     * the held banner when the call is not a preload and nothing is showing, or load a new one
     * when none is held or loading.
     */
    public void play(int width, int height, GameADSDK.ADBannerDir dir, boolean isForPreload) {
        // Records a show request that arrives while a load is running, so onBannerAdLoaded shows
        // the result.
        if (mIsLoadingAD && !isForPreload) {
            mIsPlayADAfterLoad = true;
        }
        mBannerDir = dir;

        if (mAdBanner == null) {
            Activity gameActivity = mListener.getGameActivity();
            // The banner gets the application context, while the activity is used for the
            // container and config.
            mAdBanner = new MMAdBanner(gameActivity.getApplication(), mPlacementId);
            //生命周期管理
            mAdBanner.onCreate();

            int screenWidth = gameActivity.getResources().getDisplayMetrics().widthPixels;

            // Width spans the screen in pixels. The direction is read only here, on the first
            // call, so later calls with another direction leave the container where it is.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            //根据方向将广告容器放在屏幕顶部或底部
            switch (mBannerDir) {
                case Top: {
                    layoutParams.gravity = Gravity.TOP;
                    break;
                }
                case Bottom: {
                    layoutParams.gravity = Gravity.BOTTOM;
                    break;
                }
            }

            if (mBannerContainer == null) {
                mBannerContainer = new FrameLayout(gameActivity);
                mBannerContainer.setBackgroundColor(Color.RED);
                gameActivity.addContentView(mBannerContainer, layoutParams);
            } else {
                mBannerContainer.removeAllViews();
            }

            if (mAdConfig == null) {
                mAdConfig = new MMAdConfig();
                mAdConfig.supportDeeplink = true;
                mAdConfig.setBannerContainer(mBannerContainer);
                mAdConfig.setBannerActivity(gameActivity);

                mAdConfig.imageWidth = 640;
                mAdConfig.imageHeight = 320;
                mAdConfig.viewWidth = 600;
                mAdConfig.viewHeight = 90;
            }
            if (!isForPreload) {
                mIsPlayADAfterLoad = true;
            }
            if (!mIsLoadingAD) {
                mIsLoadingAD = true;
                mAdBanner.load(mAdConfig, this);
            }
        } else if (!isForPreload && !isShowing && mPlayingBanner != null) {
            isShowing = true;
            mPlayingBanner.show(this);
        } else if (mPlayingBanner == null && !mIsLoadingAD) {
            if (!isForPreload) {
                mIsPlayADAfterLoad = true;
            }
            mIsLoadingAD = true;
            mAdBanner.load(mAdConfig, this);
        }
    }

    /**
     * Cancels any waiting show, then destroys the showing banner and drops it so the next play
     * loads a fresh one. A held banner that was never shown is kept.
     */
    public void removeBanner(boolean destroy) {
        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
        }
        if (isShowing) {
            isShowing = false;

            mPlayingBanner.destroy();
            mPlayingBanner = null;
        }
    }

    @Override
    public void onBannerAdLoaded(List<MMBannerAd> ads) {
        // A null or empty list changes no state.
        if (ads != null && ads.size() > 0) {
            OKSDK.log("success:%d", ads.size());
            // Only the first returned banner is kept.
            mPlayingBanner = ads.get(0);
            mRetryAttempt = 0;
            mIsLoadingAD = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.LoadedSuccess, "xiaomi", mPlacementId, null);
            if (mIsPlayADAfterLoad){
                mIsPlayADAfterLoad = false;

                isShowing = true;
                mPlayingBanner.show(this);
            }
        }
    }

    @Override
    public void onBannerAdLoadError(MMAdError mmAdError) {
        OKSDK.log("code:%d,msg:%s", mmAdError.errorCode, mmAdError.errorMessage);
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.LoadedFail, "xiaomi", mPlacementId, mmAdError.errorMessage);
        // The pending show is dropped, so the retried load only preloads unless play asks again.
        mIsPlayADAfterLoad = false;

        mRetryAttempt++;
        // The delay is 2^min(6, attempts) seconds in ms: the first error gives 2000, the second
        // 4000, and the sixth and later 64000.
        long delayTime = TimeUnit.SECONDS.toMillis((long)Math.pow(2, Math.min(6, mRetryAttempt)));
        // Handler() binds to the calling thread's Looper, so this callback must arrive on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the retry if a play call has started a load in the meantime.
                if (!mIsLoadingAD) {
                    mIsLoadingAD = true;
                    mAdBanner.load(mAdConfig, XiaomiBannerAD.this);
                }
            }
        }, delayTime);
    }

    @Override
    public void onAdShow() {
        OKSDK.log("success");
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.PlayStart, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdClicked() {
        OKSDK.log("success");
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.Click, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdDismissed() {
        OKSDK.log("success");
    }

    @Override
    public void onAdRenderFail(int code, String msg) {
        OKSDK.log("%s", msg);
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.PlayFail, "xiaomi", mPlacementId, msg);
    }

    @Override
    public void onElpaseTime(int diff) { }
}
