/*
 * Stand-in for AdMob's NativeExpressAdView (written from the app's calls only).
 * An empty FrameLayout that never gets an ad: each loadAd posts to the main looper a
 * "no fill" failure (error code 3) to whichever listener is set when it runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(ERROR_NO_FILL);
            }
        }
    };

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike AdMob, whose loadAd throws IllegalStateException when the ad size or ad unit id is
     * unset, this stub loads without checking either.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        handler.post(reportNoFill);
    }

    public void pause() {
        // Nothing runs between loads, so there is nothing to pause.
    }

    public void resume() {
        // Nothing was paused.
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(reportNoFill);
    }
}
