/*
 * Hosts the login, signup and login-help fragments in one container, builds each from the same
 * settings bundle, and acts as their listener. Signup and help requests swap the container's
 * fragment onto the back stack, a loading start shows the shared progress view, and a sent help
 * email pops back to the screen beneath. Activity results, such as a connection resolution, reach
 * the login screen as a LoginEvent on EventBus rather than through a direct call.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.death.note.anime.R;
import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.auth.AuthLoginHelpFragment;
import com.wellaren.auth.AuthSignupFragment;
import com.wellaren.data.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * The sign-in screen. Its settings are its manifest meta-data overlaid by its start intent's
 * extras, handed to each fragment as arguments.
 */
public final class AuthActivity extends Activity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthLoginSuccessListener, AuthLoadingListener, AuthLoginHelpFragment.LoginHelpListener {
    /**
     * Built once in onCreate; every fragment created later gets this same bundle, so all of them
     * see the same settings.
     */
    private Bundle settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        // Starts empty so that a missing meta-data block still leaves a usable bundle.
        settings = new Bundle();
        try {
            final Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                settings.putAll(metaData);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // The activity asks about its own component, so this is not expected; it fails fast
            // rather than run without its meta-data.
            throw new IllegalStateException(ex);
        }
        if (getIntent().getExtras() != null) {
            // Extras go in after meta-data so that an extra with the same key replaces it; a
            // manifest GOOGLE_LOGIN_ENABLED of false, for example, becomes true if the start
            // intent says true.
            settings.putAll(getIntent().getExtras());
        }
        // Only on a first start: after re-creation the restored fragment is already in the
        // container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.auth_container, AuthLoginFragment.newInstance(settings)).commit();
        }
    }

    /**
     * Hands the result of a Google connection resolution to the login screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted whatever its request code; the subscribers decide which ones
        // matter.
        EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
    }

    @Override
    public void onSignupRequested() {
        show(AuthSignupFragment.newInstance(settings, null, null));
    }

    @Override
    public void onLoginHelpRequested() {
        show(AuthLoginHelpFragment.newInstance(settings));
    }

    /**
     * The login button hands on a filled username and password. No password login service is
     * here, so they go no further.
     */
    @Override
    public void onLoginRequested(final String username, final String password) {
    }

    @Override
    public void onLoadingStart() {
        // All fragments share this one progress view, so whichever of them starts loading shows
        // it.
        findViewById(R.id.auth_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginHelpEmailSent() {
        // Undoes the entry that show pushed for the help screen, returning to the fragment beneath
        // it.
        getFragmentManager().popBackStack();
    }

    /**
     * replace plus addToBackStack means Back restores the previous fragment instead of leaving the
     * activity; the entry has no name because it is only ever popped one at a time.
     */
    private void show(final Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.auth_container, fragment)
                .addToBackStack(null).commit();
    }
}
