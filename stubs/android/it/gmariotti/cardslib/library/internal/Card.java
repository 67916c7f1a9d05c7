/*
 * Stand-in for the card library's card. Written from the app's calls: a card holds the context it
 * was made with.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected final Context mContext;

    public Card(final Context context) {
        mContext = context;
    }
}
