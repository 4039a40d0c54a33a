// Stand-in for Google Play services' GoogleApiClient (not served here): connect() reports connected later on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    /** Also a test hook: true between the onConnected call and disconnect(). */
    public abstract boolean isConnected();

    public static final class Builder {

        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private int apiCount;

        public Builder(Context context) {
        }

        /**
         * Only counts the API and ignores the options, whereas Play services configures the API
         * with them.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apiCount++;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apiCount++;
            return this;
        }

        /**
         * The scope is dropped, unlike Play services, which asks the user to grant it when
         * connecting.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** The connection here never fails, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** As in Play services, a client needs at least one API. */
        public GoogleApiClient build() {
            if (apiCount == 0) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new Client(new ArrayList<>(callbacks));
        }
    }

    private static final class Client extends GoogleApiClient {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<ConnectionCallbacks> callbacks;
        private boolean connecting;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public synchronized void connect() {
            if (connecting || connected) {
                return;
            }
            connecting = true;
            // Connecting always succeeds here and onConnectionSuspended is never called, unlike
            // Play services, where connecting can fail or be suspended.
            handler.post(() -> {
                synchronized (Client.this) {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public synchronized void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }
    }
}
