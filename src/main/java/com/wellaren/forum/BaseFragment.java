/*
 * Common base class for forum fragments; it adds no members to Fragment.
 */
package com.wellaren.forum;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
