/*
 * Stand-in for the card library's card view. Written from the app's calls: setCard shows a card,
 * replaceCard replaces it, getCard returns it.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(final Card card) {
        this.card = card;
        removeAllViews();
        // Only list cards are drawn here; the library's view draws any card.
        if (card instanceof CardWithList) {
            ((CardWithList) card).show(this);
        }
    }

    public void replaceCard(final Card card) {
        setCard(card);
    }

    public Card getCard() {
        return card;
    }
}
