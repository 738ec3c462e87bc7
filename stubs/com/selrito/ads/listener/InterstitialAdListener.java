/*
 * Stand-in for the maker's interstitial ad listener (written from the app's calls only).
 */
package com.selrito.ads.listener;

public interface InterstitialAdListener {
    void onAdClosed();
}
