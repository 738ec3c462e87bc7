/*
 * Stand-in for Google Analytics' hit builders (written from the app's calls only).
 * Only the screen-view builder is here: it builds a plain map for the stand-in Tracker.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

    public static final String KEY_HIT_TYPE = "hitType";

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            // The real builders put the hit type under "&t", not "hitType".
            hit.put(KEY_HIT_TYPE, "screenview");
            return hit;
        }
    }
}
