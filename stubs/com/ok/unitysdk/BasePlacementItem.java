package com.ok.unitysdk;

/**
 * Stand-in for the game's ad framework: one placement read from the game's ad data.
 */
public class BasePlacementItem {
    public String placementId;
}
