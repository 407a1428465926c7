// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api): no service to reach, so connect()
// marks the client connected and tells every registered ConnectionCallbacks at once; disconnect() marks it disconnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    private final Set<Api<?>> mApis;
    // A callback may unregister itself while being told.
    private final List<ConnectionCallbacks> mConnectionCallbacks = new CopyOnWriteArrayList<>();
    private boolean mConnected;

    private GoogleApiClient(Set<Api<?>> apis) {
        mApis = apis;
    }

    public boolean hasApi(Api<?> api) {
        return mApis.contains(api);
    }

    public void connect() {
        mConnected = true;
        for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!mConnectionCallbacks.contains(callbacks)) {
            mConnectionCallbacks.add(callbacks);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.remove(callbacks);
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Set<Api<?>> mApis = new HashSet<>();

        public Builder(Context context) {
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
