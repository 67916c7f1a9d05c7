/*
 * Stand-in for the image library's controller builder. Written from the app's calls:
 * setImageRequest, setTapToRetryEnabled, setOldController, then build makes the controller that
 * a SimpleDraweeView shows.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
    private ImageRequest request;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(final ImageRequest request) {
        this.request = request;
        return this;
    }

    /**
     * Whether a tap retries a failed load: the stand-in loads at once and never retries.
     */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(final boolean tapToRetryEnabled) {
        return this;
    }

    /**
     * The controller being replaced: the new one takes its place, nothing of it is kept.
     */
    public PipelineDraweeControllerBuilder setOldController(final DraweeController oldController) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController(request);
    }
}
