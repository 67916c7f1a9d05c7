/*
 * Stand-in for the card library's card with a list, under the names the app's code uses. Written
 * from the app's calls: a() makes the header, b() sets the card up, c() gives the rows, d() the
 * row layout, and a(row, view) fills a row; w() builds header and rows.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(final android.content.Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /**
     * The setting that b() passes: whether the card shows a progress bar while its rows load. The
     * stand-in shows none.
     */
    protected void a(final boolean useProgressBar) {
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    /**
     * Shows the header and one row per child in parent; a tap on a row calls its listener.
     */
    public final void show(final ViewGroup parent) {
        header.show(parent);
        for (final c_2 row : rows) {
            final View view = a(row, LayoutInflater.from(v).inflate(d(), parent, false));
            final d_2 listener = ((a_3) row).listener;
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clicked) {
                        listener.a(row);
                    }
                });
            }
            parent.addView(view);
        }
    }

    /**
     * A row of the card's list.
     */
    public interface c_2 {
    }

    /**
     * Hears taps on a row.
     */
    public interface d_2 {
        void a(c_2 row);
    }

    /**
     * A row made with its card; a(d_2) sets its click listener.
     */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(final b_2 card) {
        }

        public void a(final d_2 listener) {
            this.listener = listener;
        }
    }
}
