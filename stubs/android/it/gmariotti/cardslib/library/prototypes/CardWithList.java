/*
 * Stand-in for the card library's card with a list. Written from the app's calls: initCardHeader
 * makes the header, initCard sets the card up, initChildren gives the rows, getChildLayoutId the
 * row layout, and setupChildView fills a row; init builds header and rows.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;

    public CardWithList(final android.content.Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    /**
     * The setting that initCard passes: whether the card shows a progress bar while its rows load. The
     * stand-in shows none.
     */
    protected void setUseProgressBar(final boolean useProgressBar) {
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    /**
     * Shows the header and one row per child in parent; a tap on a row calls its listener.
     */
    public final void show(final ViewGroup parent) {
        header.show(parent);
        for (final ListObject row : rows) {
            final View view = setupChildView(row, LayoutInflater.from(mContext).inflate(getChildLayoutId(), parent, false));
            final OnItemClickListener listener = ((DefaultListObject) row).listener;
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clicked) {
                        listener.onItemClick(row);
                    }
                });
            }
            parent.addView(view);
        }
    }

    /**
     * A row of the card's list.
     */
    public interface ListObject {
    }

    /**
     * Hears taps on a row.
     */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /**
     * A row made with its card; setOnItemClickListener sets its click listener.
     */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The card argument is ignored here, whereas the library's row keeps it as its parent
         * card.
         */
        public DefaultListObject(final Card card) {
        }

        public void setOnItemClickListener(final OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
