/*
 * Stand-in for the image library's image view. Written from the app's calls: setController shows
 * the controller's image, a drawable resource or a Uri through ImageView.setImageURI.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(final DraweeController controller) {
        this.controller = controller;
        // A null controller throws NullPointerException here, while Fresco's view accepts null.
        if (controller.request.uri != null) {
            setImageURI(controller.request.uri);
        } else {
            setImageResource(controller.request.resId);
        }
    }

    public DraweeController getController() {
        return controller;
    }
}
