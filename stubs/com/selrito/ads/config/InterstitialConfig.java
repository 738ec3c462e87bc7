/*
 * Stand-in for the maker's interstitial ad configuration (written from the app's calls only):
 * an ad unit id and the least time between two interstitials.
 */
package com.selrito.ads.config;

public class InterstitialConfig {

    private final String adUnitId;
    private final long minIntervalMillis;

    public InterstitialConfig(String adUnitId, long minIntervalMillis) {
        this.adUnitId = adUnitId;
        this.minIntervalMillis = minIntervalMillis;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public long getMinIntervalMillis() {
        return minIntervalMillis;
    }
}
