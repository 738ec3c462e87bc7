/*
 * Stand-in for the Google Play services API client (written from the app's calls only).
 * It talks to no service: connecting always succeeds, and the connection callbacks are
 * called on the main looper, as a real connection would report itself.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class c {

    /** Connection callbacks. */
    public interface b {
        void a(Bundle connectionHint);

        void a_(int cause);
    }

    /** Connection failure listener. The stand-in never fails, so it is never called. */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    /**
     * Builder: keeps the connection callbacks, each once, as the app hands itself in as both kinds
     * of listener. Failure listeners, APIs and views are taken and dropped: this client never fails.
     */
    public static class a_2 {
        private final Set<b> callbacks = new LinkedHashSet<b>();

        public a_2(Context context) {
            // The stand-in needs no context: nothing is bound.
        }

        public a_2 a(Object o) {
            if (o instanceof b) {
                callbacks.add((b) o);
            }
            return this;
        }

        public c b() {
            return new c(callbacks);
        }
    }

    private final List<b> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private int attempt;

    private c(Set<b> callbacks) {
        this.callbacks = new ArrayList<b>(callbacks);
    }

    /** Connect: connecting at once, connected when the posted message runs. */
    public void b() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect (or a newer connect) in between cancels this one.
                if (!connecting || thisAttempt != attempt) {
                    return;
                }
                connecting = false;
                connected = true;
                for (b callback : callbacks) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    /** Disconnect. */
    public void c() {
        connected = false;
        connecting = false;
        attempt++;
    }

    /** Is connected. */
    public boolean d() {
        return connected;
    }

    /** Is connecting. */
    public boolean e() {
        return connecting;
    }
}
