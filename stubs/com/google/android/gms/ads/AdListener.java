/*
 * Stand-in for AdMob's AdListener (written from the app's calls only): empty callbacks
 * for subclasses to override.
 */
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
