/*
 * Stand-in for Firebase Analytics (written from the app's calls only).
 * One shared instance records logged events in memory; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters (null when none). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<Event>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name is recorded without checks, whereas Firebase validates event names and drops
        // invalid ones.
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }
}
