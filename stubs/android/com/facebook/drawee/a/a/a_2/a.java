/*
 * Stand-in for the image library's controller builder, under the name the app's code uses
 * (com.facebook.drawee.a.a.a_2.a.b()). Written from the app's calls: a(request), a(boolean),
 * a(old controller), then c() builds the controller that a SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a.a_2;

import com.facebook.imagepipeline.l.b_2;

public final class a {
    private b_2 request;

    public static a b() {
        return new a();
    }

    public a a(final b_2 request) {
        this.request = request;
        return this;
    }

    /**
     * Whether a tap retries a failed load: the stand-in loads at once and never retries.
     */
    public a a(final boolean tapToRetryEnabled) {
        return this;
    }

    /**
     * The controller being replaced: the new one takes its place, nothing of it is kept.
     */
    public a a(final Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(request);
    }

    /**
     * Shows one image request.
     */
    public static final class Controller {
        public final b_2 request;

        Controller(final b_2 request) {
            this.request = request;
        }
    }
}
