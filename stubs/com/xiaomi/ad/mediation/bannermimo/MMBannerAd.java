package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt): a loaded banner, shown as
 * one plain view naming its placement in the container that the config gave.
 */
public class MMBannerAd {
    private final ViewGroup mContainer;
    private final String mPlacementId;
    private TextView mView;

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }

    MMBannerAd(ViewGroup container, String placementId) {
        mContainer = container;
        mPlacementId = placementId;
    }

    public void show(final AdBannerActionListener listener) {
        if (mView == null) {
            mView = new TextView(mContainer.getContext());
            mView.setText("Ad " + mPlacementId);
            mView.setGravity(Gravity.CENTER);
            mView.setBackgroundColor(Color.DKGRAY);
            mView.setTextColor(Color.WHITE);
            mContainer.addView(mView);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        if (mView != null) {
            mContainer.removeView(mView);
            mView = null;
        }
    }
}
