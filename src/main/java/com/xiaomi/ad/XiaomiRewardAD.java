/*
 * Runs one rewarded-video placement through the Xiaomi mediation SDK, using the same load, cache,
 * timeout and retry flow as the interstitial, and reports each stage to the game listener. play
 * builds the loader and config on first use and either loads or shows the cached ad, while the SDK
 * callbacks update the shared flags. Whether the player earned the reward is tracked from
 * onAdShown to onAdClosed and decides the message on the final CallFinish.
 */
package com.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;

import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.concurrent.TimeUnit;

public class XiaomiRewardAD extends GameBaseAD implements MMAdRewardVideo.RewardVideoAdListener, MMRewardVideoAd.RewardVideoAdInteractionListener {
    /**
     * Guards against overlapping loads from play, the retry and the close or error handlers;
     * cleared when a load succeeds or fails.
     */
    private boolean mIsLoadingAD;
    /**
     * Set when the game asked to show an ad before one was cached; the load callbacks show the ad
     * or end the request, and the timeout clears it.
     */
    private boolean mIsPlayADAfterLoad;
    /**
     * Set by onAdReward and reset in onAdShown, so each showing starts without a reward.
     */
    private boolean mIsGetReward;
    /**
     * Failures in a row, used as the backoff exponent and reset on a successful load.
     */
    private int mRetryAttempt;
    /**
     * Positive while a show request waits for its load; -1 after a load result stops the
     * countdown.
     */
    private int mWaitLoadTime;
    /**
     * The loaded ad waiting to be shown, cleared once it appears, which is what isLoaded reports.
     */
    private MMRewardVideoAd mPlayingAd;
    private MMAdRewardVideo mRewardModel;
    private MMAdConfig mRewardConfig;

    public XiaomiRewardAD(String placementId, XiaomiAD listener) {
        super(placementId, listener);
    }

    @Override
    public boolean isLoaded() {
        return mPlayingAd != null;
    }

    public void play(boolean isPreLoad) {
        // A show request made during a running load only arms the show-after-load flag and does
        // not start the 3000 wait.
        if (mIsLoadingAD) {
            if (!isPreLoad) {
                mIsPlayADAfterLoad = true;
            }
            return;
        }
        // The loader is built once for the game activity and placement, with onCreate run before
        // its first load.
        if (mRewardModel == null) {
            mRewardModel = new MMAdRewardVideo(mListener.getGameActivity(), mPlacementId);
            mRewardModel.onCreate();
        }

        if (mRewardConfig == null) {
            Activity activity = mListener.getGameActivity();

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;

            mRewardConfig = new MMAdConfig();
            mRewardConfig.supportDeeplink = true;
            mRewardConfig.imageHeight = height;
            mRewardConfig.imageWidth = width;
            mRewardConfig.viewWidth = width;
            mRewardConfig.viewHeight = height;
            // No reward amount, name or user id is requested, and the screen pixel size is
            // captured once for every later load.
            mRewardConfig.rewardCount = 0;
            mRewardConfig.rewardName = "";
            mRewardConfig.userId = "";
            mRewardConfig.setRewardVideoActivity(activity);
        }

        // With no cached ad a load starts and a real play request arms the wait; a preload with a
        // cached ad does nothing.
        if (mPlayingAd == null) {
            if (!isPreLoad) {
                mWaitLoadTime = 3000;
                mIsPlayADAfterLoad = true;
            }
            mIsLoadingAD = true;
            mRewardModel.load(mRewardConfig, this);
        } else {
            if (!isPreLoad) {
                // The interaction listener is attached before showAd so the show, reward and close
                // callbacks reach this object.
                mPlayingAd.setInteractionListener(this);
                mPlayingAd.showAd(mListener.getGameActivity());
            }
        }
    }

    @Override
    public void onElpaseTime(int time) {
        super.onElpaseTime(time);

        // Example: with 3000 left and ticks of 500, the sixth tick reaches 0 and sends CallFinish
        // "time out"; clearing the flag stops a late-loading ad from showing.
        if (mWaitLoadTime > 0) {
            mWaitLoadTime -= time;
            if (mWaitLoadTime <= 0) {
                OKSDK.log("time out");
                if (mIsPlayADAfterLoad) {
                    mIsPlayADAfterLoad = false;
                    mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, "time out");
                }
            }
        }
    }

    @Override
    public void onAdShown(MMRewardVideoAd ad) {
        OKSDK.log("success");
        // Dropping the shown ad makes isLoaded false until the next load succeeds.
        mPlayingAd = null;
        mIsGetReward = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayStart, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdClicked(MMRewardVideoAd ad) {
        OKSDK.log("success");
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.Click, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdError(MMRewardVideoAd ad, MMAdError error) {
        OKSDK.log("code:%d, msg:%s", error.errorCode, error.errorMessage);
        // The listener gets PlayFail and then CallFinish, both carrying the SDK's error message.
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayFail, "xiaomi", mPlacementId, error.errorMessage);
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, error.errorMessage);
        // The failed ad is dropped and a fresh one loaded, as after a close.
        mPlayingAd = null;
        if (!mIsLoadingAD) {
            mIsLoadingAD = true;
            mRewardModel.load(mRewardConfig, this);
        }
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd ad) {
        OKSDK.log("success");
    }

    @Override
    public void onAdClosed(MMRewardVideoAd ad) {
        // A null message means the reward was granted; "cancel" means the ad closed without
        // onAdReward firing since it was shown.
        if (mIsGetReward) {
            OKSDK.log("getReward");
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, null);
        } else {
            OKSDK.log("cancel");
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, "cancel");
        }
        // A new load starts right after the close so the next play can find a cached ad.
        if (!mIsLoadingAD) {
            mIsLoadingAD = true;
            mRewardModel.load(mRewardConfig, this);
        }
    }

    @Override
    public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
        OKSDK.log("success");
        mIsGetReward = true;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayEnd, "xiaomi", mPlacementId, null);
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd ad) {
        OKSDK.log("success");
    }

    @Override
    public void onRewardVideoAdLoaded(final MMRewardVideoAd ad) {
        OKSDK.log("success");
        // Storing the ad first makes isLoaded true before LoadedSuccess reaches the listener.
        mPlayingAd = ad;
        mWaitLoadTime = -1;
        mRetryAttempt = 0;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.LoadedSuccess, "xiaomi", mPlacementId, null);

        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mPlayingAd.setInteractionListener(this);
            mPlayingAd.showAd(mListener.getGameActivity());
        }
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError error) {
        OKSDK.log("code:%d, msg:%s", error.errorCode, error.errorMessage);
        // Stopping the countdown keeps onElpaseTime from sending a second CallFinish after the one
        // below.
        mWaitLoadTime = -1;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.LoadedFail, "xiaomi", mPlacementId, error.errorMessage);

        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "xiaomi", mPlacementId, error.errorMessage);
        }
        // Retry loading with exponential backoff, capped at 64 seconds.
        mRetryAttempt++;
        // Example: the second failure in a row waits 2^2 = 4 s, the fifth 32 s; from the sixth on
        // the exponent stays at 6, so 64 s.
        long duration = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
        // A Handler built with no arguments uses the calling thread's Looper, so the retry runs on
        // the thread that delivered this error.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry is skipped if play or a close has already started a load during the
                // delay.
                if (!mIsLoadingAD) {
                    mIsLoadingAD = true;
                    mRewardModel.load(mRewardConfig, XiaomiRewardAD.this);
                }
            }
        }, duration);
    }
}
