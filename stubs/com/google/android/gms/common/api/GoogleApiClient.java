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
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** The stand-in never fails, so it is never called. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Keeps the connection callbacks, each once. Failure listeners, APIs, scopes and views are
     * taken and dropped: this client never fails.
     */
    public static class Builder {
        private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<ConnectionCallbacks>();

        public Builder(Context context) {
            // The stand-in needs no context: nothing is bound.
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            // This builds even when no API was added, unlike Play services, whose build throws
            // IllegalArgumentException in that case.
            return new GoogleApiClient(callbacks);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private int attempt;

    private GoogleApiClient(Set<ConnectionCallbacks> callbacks) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    /** Connecting at once, connected when the posted message runs. */
    public void connect() {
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
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
        attempt++;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
