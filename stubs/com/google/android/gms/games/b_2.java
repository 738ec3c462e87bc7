/*
 * Stand-in for the Google Play Games API and scope tokens (written from the app's calls only).
 * They are plain labels that the stand-in API client keeps.
 */
package com.google.android.gms.games;

public final class b_2 {

    public static final String c_3 = "games:api";
    public static final String b = "games:scope";

    private b_2() {
    }
}
