package com.ok.unitycore.core;

import android.util.Log;

/**
 * Stand-in for the game's ad framework (the host that loads the adapter): only its log call.
 */
public final class OKSDK {
    public static final String TAG = "OKSDK";

    private OKSDK() {
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
