/*
 * Stand-in for the image library's request builder. Written from the app's calls:
 * newBuilderWithSource(Uri) or newBuilderWithResourceId(resId) starts a request, build() makes it.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;
    private final int resId;

    private ImageRequestBuilder(final Uri uri, final int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static ImageRequestBuilder newBuilderWithSource(final Uri uri) {
        return new ImageRequestBuilder(uri, 0);
    }

    public static ImageRequestBuilder newBuilderWithResourceId(final int resId) {
        // Fresco turns the id into a res Uri source; here uri stays null and only resId is kept.
        return new ImageRequestBuilder(null, resId);
    }

    public ImageRequest build() {
        return new ImageRequest(uri, resId);
    }
}
