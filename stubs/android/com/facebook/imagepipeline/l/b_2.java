/*
 * Stand-in for the image library's request builder, under the name the app's code uses. Written
 * from the app's calls: a(Uri) or a(resId) starts a request, a() builds it.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    public final Uri uri;
    public final int resId;

    private b_2(final Uri uri, final int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(final Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(final int resId) {
        return new b_2(null, resId);
    }

    /**
     * Builds the request: it is immutable, so the builder is the request.
     */
    public b_2 a() {
        return this;
    }
}
