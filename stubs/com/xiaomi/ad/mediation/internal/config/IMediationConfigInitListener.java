package com.xiaomi.ad.mediation.internal.config;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): the answer to init.
 */
public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int status);
}
