/*
 * Gives auth fragments a way to report loading to an optional listener and to show long toasts
 * from a string resource or from text.
 */
package com.wellaren.auth;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;

public abstract class AuthBaseFragment extends Fragment {
    /**
     * Left null unless a subclass sets it, and loadingStart then does nothing.
     */
    protected AuthLoadingListener loadingListener;

    protected void loadingStart() {
        if (loadingListener != null) {
            loadingListener.onLoadingStart();
        }
    }

    protected void showToast(final int id) {
        showToast(getString(id));
    }

    protected void showToast(final CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
