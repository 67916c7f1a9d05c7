/*
 * Stand-in for the card library's card header, under the name the app's code uses. Written from
 * the app's calls: a header layout, its title in A, and a(View) that fills the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    public String A;

    private final Context context;
    private final int layoutId;

    public i(final Context context, final int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Fills the inflated header layout.
     */
    public void a(final View view) {
    }

    /**
     * Inflates the header layout into parent and fills it.
     */
    public final void show(final ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        a(view);
        parent.addView(view);
    }
}
