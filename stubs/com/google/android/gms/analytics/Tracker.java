/*
 * Stand-in for Google Analytics' Tracker (written from the app's calls only).
 * It keeps the screen name and records each hit in memory; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Key under which a recorded hit carries the screen name set at send time. */
    public static final String KEY_SCREEN_NAME = "screenName";

    private final int configResId;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records the hit with the current screen name. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new LinkedHashMap<String, String>(hit);
        // The real Tracker carries the screen name under "&cd", whereas this stub uses screenName.
        if (screenName != null && !recorded.containsKey(KEY_SCREEN_NAME)) {
            recorded.put(KEY_SCREEN_NAME, screenName);
        }
        sentHits.add(Collections.unmodifiableMap(recorded));
    }
}
