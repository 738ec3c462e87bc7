/*
 * Stand-in for AdMob's MobileAds (written from the app's calls only).
 * Initializing only records the app id; no ad service is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
