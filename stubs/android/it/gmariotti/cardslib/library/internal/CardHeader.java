/*
 * Stand-in for the card library's card header. Written from the app's calls: a header layout, its
 * title in mTitle, and setupInnerViewElements(View) that fills the inflated layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    public String mTitle;

    private final Context context;
    private final int layoutId;

    public CardHeader(final Context context, final int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Fills the inflated header layout.
     */
    public void setupInnerViewElements(final View view) {
    }

    /**
     * Inflates the header layout into parent and fills it.
     */
    public final void show(final ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        setupInnerViewElements(view);
        parent.addView(view);
    }
}
