/*
 * Bridges game ad requests for reward, interstitial and banner placements to the mediation SDK,
 * keyed by the placement id that getPlacement returns for a game-side name. onCreate builds the
 * lists and starts SDK init. Until the success callback runs initAllAD, play and remove requests
 * are stored as Bundles, and initAllAD then replays them in arrival order through the same
 * methods. After init, each placement id gets one ad object, created on its first request and
 * reused after that. A one-second timer feeds elapsed milliseconds to every ad object, and results
 * go back to the game through notifyGameADEvent.
 */
package com.xiaomi.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.BannerPlacementItem;
import com.ok.unitysdk.BasePlacementItem;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class XiaomiAD extends GameADSDK {
    /**
     * Set only by the first successful init callback, it decides whether a request acts at once or
     * waits in mTodoArray. If init fails it stays false and requests keep queuing.
     */
    private boolean isInitSDK = false;

    public String appid;
    public String appname;

    /**
     * Elapsed-realtime stamp of the previous timer tick, used to compute each tick's delta.
     */
    private long mLastTime;
    //SDK初始化完成前缓存的广告操作
    private List<Bundle> mTodoArray;
    /**
     * Each list holds at most one object per placement id, found by a linear scan on
     * getPlacementId.
     */
    private List<XiaomiRewardAD> mRewardArray;
    private List<XiaomiInterstitialAD> mInterstitialArray;
    private List<XiaomiBannerAD> mBannerArray;

    @Override
    public void onCreate(Bundle data, Activity activity) {
        super.onCreate(data, activity);
        GameADSDK.setNativeInfo("NativeParamBannerHeightDP", "81");

        // The lists must exist before init starts, because the success callback and the play
        // methods use them. The null checks in the isXLoaded methods cover calls made before
        // onCreate. The timer thread walks the ad lists while play calls add to them.
        mTodoArray = new ArrayList<>();
        mRewardArray = new CopyOnWriteArrayList<>();
        mInterstitialArray = new CopyOnWriteArrayList<>();
        mBannerArray = new CopyOnWriteArrayList<>();
        // The SDK's debug and staging modes both follow isDebug. onFailed only logs, so nothing
        // here retries init.
        MiMoNewSdk.init(activity, appid, appname, new MIMOAdSdkConfig.Builder()
                        .setDebug(isDebug)
                        .setStaging(isDebug)
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        OKSDK.log("mediation config init success");
                        initAllAD();
                    }

                    @Override
                    public void onFailed(int status) {
                        OKSDK.log("mediation config init failed");
                    }
                }
        );
    }

    /**
     * The guard stops a repeated success callback from starting a second timer, but queued work is
     * still replayed on each call.
     */
    private void initAllAD() {
        if (!isInitSDK) {
            isInitSDK = true;
            mLastTime = SystemClock.elapsedRealtime();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long now = SystemClock.elapsedRealtime();
                    // Delta since the previous tick: a last tick at 4000 ms and now 5000 ms gives
                    // 1000. The first run, at delay 0, gives about 0.
                    int dt = (int)(now - mLastTime);

                    for(XiaomiRewardAD ad : mRewardArray) {
                        ad.onElpaseTime(dt);
                    }
                    for(XiaomiInterstitialAD ad : mInterstitialArray) {
                        ad.onElpaseTime(dt);
                    }
                    for(XiaomiBannerAD ad : mBannerArray) {
                        ad.onElpaseTime(dt);
                    }
                    mLastTime = now;
                }
            }, 0,1000);
        }
        // Runs after isInitSDK is set, so each replayed request takes the post-init path instead
        // of queuing again.
        doTodoTask();
    }

    @Override
    public boolean isRewardAdLoaded(final String key) {
        if (mRewardArray == null) {
            return false;
        }
        BasePlacementItem config = getPlacement(key, ADType.Reward);
        if (config == null) {
            return false;
        }

        for (GameBaseAD ad : mRewardArray) {
            if (ad.getPlacementId().equals(config.placementId)) {
                return ad.isLoaded();
            }
        }
        return false;
    }

    @Override
    protected void playRewardAd(Bundle bundle) {
        String key = bundle.getString("ParamVideoName", "");
        String init_str = bundle.getString("ParamVideoInit", "");

        BasePlacementItem config = getPlacement(key, ADType.Reward);
        if (config == null) {
            OKSDK.log("can not find ad, key = %s", key);
            // An unknown key ends the call with a CallFinish event carrying the literal id "null"
            // and "not found".
            notifyGameADEvent(ADType.Reward, ADEvent.CallFinish, "max", "null", "not found");
            return;
        }
        boolean isForRequest = init_str.equalsIgnoreCase("true");
        if (isInitSDK) {
            XiaomiRewardAD adObject = null;
            for (XiaomiRewardAD ad : mRewardArray) {
                if (ad.getPlacementId().equals(config.placementId)) {
                    adObject = ad;
                    break;
                }
            }
            // The first request for this placement creates its object, and later requests reuse
            // it.
            if (adObject == null) {
                adObject = new XiaomiRewardAD(config.placementId, this);
                mRewardArray.add(adObject);
            }
            adObject.play(isForRequest);
            return;
        }

        // Before init, only preloads wait in the queue. A show request is answered at once with
        // CallFinish "not ready".
        if (isForRequest) {
            // Only the two request keys are copied, so the replayed Bundle holds just what this
            // method reads plus the operate tag.
            Bundle todo = new Bundle();
            todo.putString("operate", "playRewardAd");
            todo.putString("ParamVideoName", bundle.getString("ParamVideoName", ""));
            todo.putString("ParamVideoInit", bundle.getString("ParamVideoInit", ""));

            mTodoArray.add(todo);
        } else {
            notifyGameADEvent(ADType.Reward, ADEvent.CallFinish, "max", config.placementId, "not ready");
        }
    }

    @Override
    public boolean isInterstitialAdLoaded(final String key) {
        if (mInterstitialArray == null) {
            return false;
        }
        BasePlacementItem config = getPlacement(key, ADType.Interstitial);
        if (config == null) {
            return false;
        }
        for (GameBaseAD ad : mInterstitialArray) {
            if (ad.getPlacementId().equals(config.placementId)) {
                return ad.isLoaded();
            }
        }
        return false;
    }

    @Override
    protected void playInterstitialAd(Bundle bundle) {
        String key = bundle.getString("ParamVideoName", "");
        String init_str = bundle.getString("ParamVideoInit", "");

        BasePlacementItem config = getPlacement(key, ADType.Interstitial);
        if (config == null) {
            OKSDK.log("can not find ad, key = %s", key);
            notifyGameADEvent(ADType.Interstitial, ADEvent.CallFinish, "max", "null", "not found");
            return;
        }

        boolean isForRequest = init_str.equalsIgnoreCase("true");
        if (isInitSDK) {
            XiaomiInterstitialAD adObject = null;
            for (XiaomiInterstitialAD ad : mInterstitialArray) {
                if (ad.getPlacementId().equals(config.placementId)) {
                    adObject = ad;
                    break;
                }
            }
            if (adObject == null) {
                adObject = new XiaomiInterstitialAD(config.placementId, this);
                mInterstitialArray.add(adObject);
            }
            adObject.play(isForRequest);
            return;
        }

        if (isForRequest) {
            Bundle todo = new Bundle();
            todo.putString("operate", "playInterstitialAd");
            todo.putString("ParamVideoName", bundle.getString("ParamVideoName", ""));
            todo.putString("ParamVideoInit", bundle.getString("ParamVideoInit", ""));

            mTodoArray.add(todo);
        } else {
            notifyGameADEvent(ADType.Interstitial, ADEvent.CallFinish, "max", config.placementId, "not ready");
        }
    }

    @Override
    public boolean isBannerAdLoaded(final String key) {
        if (mBannerArray == null) {
            return false;
        }
        BasePlacementItem config = getPlacement(key, ADType.Banner);
        if (config == null) {
            return false;
        }
        for (GameBaseAD ad : mBannerArray) {
            if (ad.getPlacementId().equals(config.placementId)) {
                return ad.isLoaded();
            }
        }
        return false;
    }

    @Override
    protected void playBannerAd(Bundle bundle) {
        if (isInitSDK) {
            String key = bundle.getString("ParamVideoName", "");
            // The cast requires getPlacement to return a BannerPlacementItem for banner keys,
            // whose width and height are passed on to the banner object.
            BannerPlacementItem config = (BannerPlacementItem)getPlacement(key, ADType.Banner);
            if (config == null) {
                OKSDK.log("can not find ad, key = %s", key);
                return;
            }
            XiaomiBannerAD adObject = null;
            for (XiaomiBannerAD ad : mBannerArray) {
                if (ad.getPlacementId().equals(config.placementId)) {
                    adObject = ad;
                    break;
                }
            }
            if (adObject == null) {
                adObject = new XiaomiBannerAD(config.placementId, this);
                mBannerArray.add(adObject);
            }

            // valueOf throws IllegalArgumentException for any string that is not an ADBannerDir
            // constant name. A missing direction gives the "Bottom" default.
            ADBannerDir dir = GameADSDK.ADBannerDir.valueOf(bundle.getString("ParamBannerDir", "Bottom"));
            boolean isPreload = bundle.getString("ParamVideoInit", "").equalsIgnoreCase("true");
            adObject.play(config.width, config.height, dir, isPreload);
            return;
        }

        Bundle todo = new Bundle();
        todo.putString("operate", "playBannerAd");
        todo.putString("ParamVideoName", bundle.getString("ParamVideoName", ""));
        todo.putString("ParamVideoInit", bundle.getString("ParamVideoInit", ""));
        // The direction is stored with its Bottom default already applied.
        todo.putString("ParamBannerDir", bundle.getString("ParamBannerDir", "Bottom"));

        mTodoArray.add(todo);
    }

    @Override
    protected void removeBanner(Bundle bundle) {
        if (isInitSDK) {
            String key = bundle.getString("ParamVideoName", "");
            BasePlacementItem config = getPlacement(key, ADType.Banner);
            if (config == null) {
                OKSDK.log("can not find ad, key = %s", key);
                return;
            }
            for (XiaomiBannerAD ad : mBannerArray) {
                if (ad.getPlacementId().equals(config.placementId)) {
                    // Unlike ParamVideoInit, this compare is case-sensitive, so only the exact
                    // string "true" counts.
                    boolean isRemove = bundle.getString("ParamBannerDestroy", "").equals("true");
                    ad.removeBanner(isRemove);
                    return;
                }
            }
            return;
        }

        Bundle todo = new Bundle();
        todo.putString("operate", "removeBanner");
        todo.putString("ParamVideoName", bundle.getString("ParamVideoName", ""));
        todo.putString("ParamBannerDestroy", bundle.getString("ParamBannerDestroy", ""));

        mTodoArray.add(todo);
    }

    /**
     * Replays in queue order, so a queued play followed by a queued removeBanner keeps that order.
     * The for-each over the ArrayList is not disturbed by additions because, with isInitSDK
     * already true, the replayed methods never add to mTodoArray.
     */
    private void doTodoTask() {
        for (Bundle adBundle : mTodoArray) {
            String operate = adBundle.getString("operate", "");
            if (operate.equalsIgnoreCase("playRewardAd")) {
                playRewardAd(adBundle);
            } else if (operate.equalsIgnoreCase("playInterstitialAd")) {
                playInterstitialAd(adBundle);
            } else if (operate.equalsIgnoreCase("playBannerAd")) {
                playBannerAd(adBundle);
            } else if (operate.equalsIgnoreCase("removeBanner")) {
                removeBanner(adBundle);
            }
        }

        // Clearing after the loop keeps a later call from replaying the same Bundles.
        mTodoArray.clear();
    }
}
