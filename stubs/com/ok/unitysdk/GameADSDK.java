package com.ok.unitysdk;

import android.app.Activity;
import android.os.Bundle;

import com.ok.unitycore.core.OKSDK;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's ad framework: the base that an ad adapter extends. The framework reads
 * the placements, passes the game's ad requests on as Bundles, and hands the adapter's events to
 * the game engine. The engine is not here, so each event is written as one log line.
 */
public abstract class GameADSDK {
    public enum ADType { Reward, Interstitial, Banner }

    public enum ADEvent { LoadedSuccess, LoadedFail, PlayStart, PlayEnd, PlayFail, Click, CallFinish }

    public enum ADBannerDir { Top, Bottom }

    private static final Map<String, String> sNativeInfo = new HashMap<>();

    public boolean isDebug;

    private Activity mGameActivity;
    private final Map<ADType, Map<String, BasePlacementItem>> mPlacements = new EnumMap<>(ADType.class);

    /**
     * data holds, under each ad key, a Bundle with "ADType" (an ADType name), "PlacementId" and,
     * for a banner, the ints "Width" and "Height".
     */
    public void onCreate(Bundle data, Activity activity) {
        mGameActivity = activity;
        for (String key : data.keySet()) {
            Bundle item = data.getBundle(key);
            ADType type = ADType.valueOf(item.getString("ADType"));
            BasePlacementItem placement;
            if (type == ADType.Banner) {
                BannerPlacementItem banner = new BannerPlacementItem();
                banner.width = item.getInt("Width");
                banner.height = item.getInt("Height");
                placement = banner;
            } else {
                placement = new BasePlacementItem();
            }
            placement.placementId = item.getString("PlacementId");
            if (!mPlacements.containsKey(type)) {
                mPlacements.put(type, new HashMap<String, BasePlacementItem>());
            }
            mPlacements.get(type).put(key, placement);
        }
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public BasePlacementItem getPlacement(String key, ADType type) {
        Map<String, BasePlacementItem> placements = mPlacements.get(type);
        return placements == null ? null : placements.get(key);
    }

    public static void setNativeInfo(String key, String value) {
        sNativeInfo.put(key, value);
    }

    public void notifyGameADEvent(ADType type, ADEvent event, String network, String placementId, String msg) {
        OKSDK.log("game event: %s %s %s %s %s", type, event, network, placementId, msg);
    }

    public abstract boolean isRewardAdLoaded(String key);

    public abstract boolean isInterstitialAdLoaded(String key);

    public abstract boolean isBannerAdLoaded(String key);

    protected abstract void playRewardAd(Bundle bundle);

    protected abstract void playInterstitialAd(Bundle bundle);

    protected abstract void playBannerAd(Bundle bundle);

    protected abstract void removeBanner(Bundle bundle);
}
