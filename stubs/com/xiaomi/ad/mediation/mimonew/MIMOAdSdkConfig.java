package com.xiaomi.ad.mediation.mimonew;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): the init settings.
 */
public class MIMOAdSdkConfig {
    private final boolean mDebug;
    private final boolean mStaging;

    private MIMOAdSdkConfig(boolean debug, boolean staging) {
        mDebug = debug;
        mStaging = staging;
    }

    public static class Builder {
        private boolean mDebug;
        private boolean mStaging;

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setStaging(boolean staging) {
            mStaging = staging;
            return this;
        }

        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig(mDebug, mStaging);
        }
    }
}
