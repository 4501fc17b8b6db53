package com.xiaomi.ad.mediation.rewardvideoad;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): the reward a user earned.
 */
public class MMAdReward {
}
