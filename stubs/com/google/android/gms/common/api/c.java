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
import java.util.Collections;
import java.util.List;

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

    /** Builder: takes callbacks, failure listeners and anything else (APIs, scopes, views). */
    public static class a_2 {
        private final List<b> callbacks = new ArrayList<b>();
        private final List<c_2> failureListeners = new ArrayList<c_2>();
        private final List<Object> added = new ArrayList<Object>();

        public a_2(Context context) {
            // The stand-in needs no context: nothing is bound.
        }

        /**
         * An object may be both kinds of listener (each kind is kept once, as an object added by
         * both registrations is called back once); anything else is only kept.
         */
        public a_2 a(Object o) {
            if (o == null) {
                return this;
            }
            boolean listener = false;
            if (o instanceof b) {
                if (!callbacks.contains(o)) {
                    callbacks.add((b) o);
                }
                listener = true;
            }
            if (o instanceof c_2) {
                if (!failureListeners.contains(o)) {
                    failureListeners.add((c_2) o);
                }
                listener = true;
            }
            if (!listener) {
                added.add(o);
            }
            return this;
        }

        public c b() {
            return new c(callbacks, failureListeners, added);
        }
    }

    private final List<b> callbacks;
    private final List<c_2> failureListeners;
    private final List<Object> added;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private int attempt;

    private c(List<b> callbacks, List<c_2> failureListeners, List<Object> added) {
        this.callbacks = new ArrayList<b>(callbacks);
        this.failureListeners = new ArrayList<c_2>(failureListeners);
        this.added = new ArrayList<Object>(added);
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
                for (b callback : new ArrayList<b>(callbacks)) {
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
