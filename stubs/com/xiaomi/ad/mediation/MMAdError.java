package com.xiaomi.ad.mediation;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): a failed load.
 */
public class MMAdError {
    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
