/*
 * Stand-in for Google Play services' API client: a sign-in service, not rebuilt. The device's
 * Google account is the first AccountManager account of type "com.google". connect() reports
 * onConnected on the main thread when there is one, else onConnectionFailed with an account
 * chooser as the resolution.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile Account account;

    private GoogleApiClient(final Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    /**
     * Every call posts a new onConnected or onConnectionFailed, even when the client is already
     * connected. Google's connect does nothing while it is connected or connecting.
     */
    public void connect() {
        final Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (accounts.length > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    account = accounts[0];
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            });
        } else {
            final PendingIntent chooser = PendingIntent.getActivity(context, 0,
                    AccountManager.newChooseAccountIntent(null, null,
                            new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null),
                    PendingIntent.FLAG_IMMUTABLE);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(chooser));
                    }
                }
            });
        }
    }

    public void reconnect() {
        account = null;
        connect();
    }

    public boolean isConnected() {
        return account != null;
    }

    /**
     * The connected account, or null.
     */
    public Account getAccount() {
        return account;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(final ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The stand-in serves every API and scope on the device's account.
         */
        public Builder addApi(final String api) {
            return this;
        }

        public Builder addScope(final String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
