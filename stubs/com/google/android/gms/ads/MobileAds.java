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

    /** For tests: the app id given to initialize, or null before it ran. */
    public static synchronized String getInitializedAppId() {
        return appId;
    }
}
