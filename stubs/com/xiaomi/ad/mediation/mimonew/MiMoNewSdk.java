package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): init answers later on
 * the main looper, with success unless the app id is empty.
 */
public final class MiMoNewSdk {
    public static final int ERROR_EMPTY_APP_ID = 1;

    private MiMoNewSdk() {
    }

    /**
     * The context, appName and config are ignored here, while the SDK's init uses them.
     */
    public static void init(Context context, final String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailed(ERROR_EMPTY_APP_ID);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }
}
