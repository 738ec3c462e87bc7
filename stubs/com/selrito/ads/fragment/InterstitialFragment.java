/*
 * Stand-in for the maker's interstitial ad fragment (written from the app's calls only).
 * A headless fragment that never has an ad to show: show() displays nothing and at once
 * tells the listener the ad was closed, so whatever waits on it goes on.
 */
package com.selrito.ads.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrito.ads.config.InterstitialConfig;
import com.selrito.ads.listener.InterstitialAdListener;

public class InterstitialFragment extends Fragment {

    private static final String ARG_AD_UNIT_ID = "ad_unit_id";
    private static final String ARG_MIN_INTERVAL_MILLIS = "min_interval_millis";

    private InterstitialAdListener listener;
    private int showCount;

    /** Public and empty, so the fragment manager can recreate it. */
    public InterstitialFragment() {
    }

    public static InterstitialFragment newInstance(InterstitialConfig config) {
        Bundle args = new Bundle();
        args.putString(ARG_AD_UNIT_ID, config.getAdUnitId());
        args.putLong(ARG_MIN_INTERVAL_MILLIS, config.getMinIntervalMillis());
        InterstitialFragment fragment = new InterstitialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Replaces any earlier listener; null clears it. */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** No ad is ever filled: nothing is shown, and the listener hears at once that it closed. */
    public void show(long delayMillis) {
        showCount++;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /** Nothing is ever shown, so there is nothing to hide. */
    public void hide() {
    }

    /** For tests: how many times show was called. */
    public int getShowCount() {
        return showCount;
    }
}
