/*
 * Stand-in for the support library's SearchView, which is served only as an AAR: the framework's
 * SearchView under the support library's name, with the constructors that inflation uses.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(final Context context) {
        super(context);
    }

    public SearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
