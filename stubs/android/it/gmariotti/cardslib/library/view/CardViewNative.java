/*
 * Stand-in for the card library's card view, under the name the app's code uses. Written from the
 * app's calls: setCard shows a card, a(card) replaces it, getCard returns it.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(final b_2 card) {
        this.card = card;
        removeAllViews();
        if (card instanceof a_2) {
            ((a_2) card).show(this);
        }
    }

    public void a(final b_2 card) {
        setCard(card);
    }

    public b_2 getCard() {
        return card;
    }
}
