/*
 * Stand-in for the image library's entry point. Written from the app's calls: it hands out the
 * controller builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
