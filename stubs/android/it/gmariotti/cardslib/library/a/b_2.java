/*
 * Stand-in for the card library's card, under the name the app's code uses. Written from the
 * app's calls: a card holds the context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected final Context v;

    public b_2(final Context context) {
        v = context;
    }
}
