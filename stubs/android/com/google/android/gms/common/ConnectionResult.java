/*
 * Stand-in for Google Play services' ConnectionResult: a failed connection and its resolution.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(final PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
