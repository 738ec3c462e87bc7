/*
 * Stand-in for the Google+ API and scope tokens (written from the app's calls only).
 * They are plain labels that the stand-in API client takes.
 */
package com.google.android.gms.plus;

public final class Plus {

    /**
     * Plain strings, unlike Play services' Api and Scope objects.
     */
    public static final String API = "plus:api";
    public static final String SCOPE_PLUS_LOGIN = "plus:scope";

    private Plus() {
    }
}
