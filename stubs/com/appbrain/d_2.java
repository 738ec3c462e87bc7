/*
 * Stand-in for AppBrain's SDK initializer (written from the app's calls only).
 * It only records that it ran; it shows nothing and reaches no server.
 */
package com.appbrain;

import android.content.Context;

public final class d_2 {

    private static boolean initialized;

    private d_2() {
    }

    /** Init. */
    public static synchronized void a(Context context) {
        initialized = true;
    }
}
