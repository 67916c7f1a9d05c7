/*
 * Opens the forum account screen for the module id in the app config and colours the action bar
 * from the config's theme. refreshNavigation lets other code rebuild the options menu when the
 * sign-in state changes.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the forum account screen of the forum module that the config names.
 */
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only when ApplicationContext is the app's Application class; its config
        // was read once in ApplicationContext.onCreate.
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException when ActionBarBgColor is not a colour
        // string such as "#RRGGBB", so a bad config stops the launch.
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        // On re-creation the fragment manager restores the fragment itself, and adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", appContext.config.forumModuleId);
            final ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Re-creates the options menu, so that it follows the signed-in state.
     */
    public void refreshNavigation() {
        invalidateOptionsMenu();
    }
}
