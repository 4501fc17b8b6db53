package com.ok.unitysdk;

/**
 * Stand-in for the game's ad framework: a banner placement with its size.
 */
public class BannerPlacementItem extends BasePlacementItem {
    public int width;
    public int height;
}
