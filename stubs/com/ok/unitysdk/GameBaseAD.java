package com.ok.unitysdk;

/**
 * Stand-in for the game's ad framework: the base of one ad object per placement.
 */
public abstract class GameBaseAD {
    protected String mPlacementId;
    protected GameADSDK mListener;

    public GameBaseAD(String placementId, GameADSDK listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public abstract boolean isLoaded();

    public void onElpaseTime(int time) {
    }
}
