/*
 * Stand-in for the image library's request: a Uri or a drawable resource.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    public final Uri uri;
    public final int resId;

    ImageRequest(final Uri uri, final int resId) {
        this.uri = uri;
        this.resId = resId;
    }
}
