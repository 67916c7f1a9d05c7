/*
 * Stand-in for the image library's controller: it shows one image request.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public final class DraweeController {
    public final ImageRequest request;

    public DraweeController(final ImageRequest request) {
        this.request = request;
    }
}
