/*
 * Stand-in for the Google+ API and scope tokens (written from the app's calls only).
 * They are plain labels that the stand-in API client keeps.
 */
package com.google.android.gms.plus;

public final class c {

    public static final String c = "plus:api";
    public static final String d = "plus:scope";

    private c() {
    }
}
