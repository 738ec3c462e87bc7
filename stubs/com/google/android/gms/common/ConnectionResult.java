/*
 * Stand-in for Google Play services' ConnectionResult (written from the app's calls only).
 * It holds an error code and an optional PendingIntent that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** Has resolution. */
    public boolean a() {
        return errorCode != 0 && resolution != null;
    }

    /** Error code. */
    public int c() {
        return errorCode;
    }

    /** Starts the resolution for a result to the activity. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!a()) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
