/*
 * Stand-in for AppBrain's SDK initializer (written from the app's calls only).
 * It only records that it ran; it shows nothing and reaches no server.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    private static boolean initialized;

    private AppBrain() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }
}
