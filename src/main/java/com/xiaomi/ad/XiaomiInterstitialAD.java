/*
 * Runs one full-screen interstitial placement through the Xiaomi mediation SDK and reports each
 * stage to the game listener as a GameADSDK event. play builds the loader and config on first use,
 * then either starts a load or shows the cached ad. The SDK's load and interaction callbacks
 * update the shared flags and the cache. If loading is slow, a wait driven by onElpaseTime ends a
 * pending show request. Failed loads retry after growing delays, and each close or render failure
 * starts a fresh load unless one is already running.
 */
package com.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;

import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.concurrent.TimeUnit;

public class XiaomiInterstitialAD extends GameBaseAD
        implements MMAdFullScreenInterstitial.FullScreenInterstitialAdListener, MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {
    /**
     * True from the moment a load is requested until the SDK reports success or failure; it keeps
     * play, the retry and the close handlers from starting a second load at the same time.
     */
    private boolean mIsLoadingAD;
    /**
     * Number of load failures in a row, used as the backoff exponent and reset to zero on a
     * successful load.
     */
    private int mRetryAttempt;
    /**
     * Set when the game asked to show an ad that was not ready yet; the load callbacks then show
     * the ad or report CallFinish, and the timeout clears it.
     */
    private boolean mIsPlayADAfterLoad;
    private MMAdFullScreenInterstitial mInterstitialModel;
    private MMFullScreenInterstitialAd mPlayingAd;
    private MMAdConfig mInterstitialConfig;
    /**
     * Makes PlayEnd fire at most once per showing, whether the video completes, is skipped or
     * both; onAdShown resets it.
     */
    private boolean mIsPlayEnd;
    /**
     * Countdown for a pending show request: positive while counting, set to 3000 by play and to -1
     * once a load result arrives so onElpaseTime stops counting.
     */
    private int mWaitLoadTime;

    public XiaomiInterstitialAD(String placementId, XiaomiAD listener) {
        super(placementId, listener);
    }

    @Override
    public boolean isLoaded() {
        // True only between a successful load and the moment the ad is shown; during the reload
        // that follows a show it reads false.
        return mPlayingAd != null;
    }

    /**
     * With isPreLoad true the call only fills the cache; with false it also asks for the ad to be
     * shown now or, if none is cached, as soon as the load finishes.
     */
    public void play(boolean isPreLoad) {
        // A running load is not restarted; a real play request only arms the show-after-load flag
        // and restarts the 3000 wait.
        if (mIsLoadingAD) {
            if (!isPreLoad) {
                mWaitLoadTime = 3000;
                mIsPlayADAfterLoad = true;
            }
            return;
        }

        // The loader is built once for the game activity and placement, and onCreate runs before
        // its first load.
        if(mInterstitialModel == null) {
            mInterstitialModel = new MMAdFullScreenInterstitial(mListener.getGameActivity(), mPlacementId);
            mInterstitialModel.onCreate();
        }

        // The screen size in pixels is captured at the first call and reused for every later load,
        // including retries and reloads after a close.
        if(mInterstitialConfig == null) {
            Activity activity = mListener.getGameActivity();

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;

            mInterstitialConfig = new MMAdConfig();
            mInterstitialConfig.supportDeeplink = true;
            mInterstitialConfig.imageHeight = height;
            mInterstitialConfig.imageWidth = width;
            mInterstitialConfig.viewWidth = width;
            mInterstitialConfig.viewHeight = height;
            mInterstitialConfig.setInsertActivity(activity);
        }

        // With no cached ad a load starts and onFullScreenInterstitialAdLoaded shows it if a show
        // was requested; with a cached ad a preload call does nothing.
        if(mPlayingAd == null) {
            if (!isPreLoad) {
                mWaitLoadTime = 3000;
                mIsPlayADAfterLoad = true;
            }
            mIsLoadingAD = true;
            mInterstitialModel.load(mInterstitialConfig, this);
        } else {
            if (!isPreLoad) {
                // The interaction listener is attached before showAd so onAdShown, onAdClosed and
                // the other callbacks reach this object.
                mPlayingAd.setInteractionListener(this);
                mPlayingAd.showAd(mListener.getGameActivity());
            }
        }
    }

    @Override
    public void onElpaseTime(int time) {
        super.onElpaseTime(time);
        // Example: after play sets 3000, ticks of 1000 leave 2000, 1000, then 0, and the third
        // tick reports CallFinish with "time out". Clearing the flag means an ad that loads later
        // is cached but not shown.
        if (mWaitLoadTime > 0) {
            mWaitLoadTime -= time;
            if (mWaitLoadTime <= 0) {
                OKSDK.log("time out");
                if (mIsPlayADAfterLoad) {
                    mIsPlayADAfterLoad = false;
                    mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, "time out");
                }
            }
        }
    }

    @Override
    public void onFullScreenInterstitialAdLoaded(final MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        // Storing the ad first makes isLoaded true before LoadedSuccess reaches the listener.
        mPlayingAd = ad;
        mWaitLoadTime = -1;
        mRetryAttempt = 0;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.LoadedSuccess, "xiaomi", mPlacementId, null);

        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mPlayingAd.setInteractionListener(this);
            mPlayingAd.showAd(mListener.getGameActivity());
        }
    }

    @Override
    public void onFullScreenInterstitialAdLoadError(MMAdError error) {
        OKSDK.log("code:%d, msg:%s", error.errorCode, error.errorMessage);
        // Stopping the countdown here keeps onElpaseTime from sending a second CallFinish after
        // the one below.
        mWaitLoadTime = -1;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.LoadedFail, "xiaomi", mPlacementId, error.errorMessage);

        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, error.errorMessage);
        }

        // Retry loading with exponential backoff, capped at 64 seconds.
        mRetryAttempt++;
        // Example: the first failure in a row waits 2^1 = 2 s (2000 ms), the third 8 s, and the
        // sixth and later 2^6 = 64 s.
        long duration = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
        // A Handler built with no arguments uses the Looper of the calling thread, so the retry
        // runs on the thread that delivered this error.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry is skipped if play or a close has already started a load during the
                // delay.
                if (!mIsLoadingAD) {
                    mIsLoadingAD = true;
                    mInterstitialModel.load(mInterstitialConfig, XiaomiInterstitialAD.this);
                }
            }
        }, duration);
    }

    @Override
    public void onAdShown(MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        // The shown ad is dropped, so isLoaded turns false and the next play must load again.
        mPlayingAd = null;
        mIsPlayEnd = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayStart, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdClicked(MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.Click, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        mIsPlayEnd = true;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayEnd, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdClosed(MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        // A new load starts at once so the next play can find a cached ad; it is skipped if a load
        // is already running.
        if (!mIsLoadingAD) {
            mIsLoadingAD = true;
            mInterstitialModel.load(mInterstitialConfig, this);
        }
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
        OKSDK.log("success");
        // PlayEnd was already sent if onAdVideoComplete came first, so it is not sent twice.
        if (!mIsPlayEnd) {
            mIsPlayEnd = true;
            mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayEnd, "xiaomi", mPlacementId, null);
        }
    }

    @Override
    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String error) {
        OKSDK.log("%s", error);
        // The listener gets PlayFail and then CallFinish, both carrying the SDK's error text.
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayFail, "xiaomi", mPlacementId, error);
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, error);
        // The failed ad is dropped and a fresh one loaded, as after a close.
        mPlayingAd = null;
        if (!mIsLoadingAD) {
            mIsLoadingAD = true;
            mInterstitialModel.load(mInterstitialConfig, this);
        }
    }
}
