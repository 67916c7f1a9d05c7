/*
 * Drives AuthActivity under Robolectric against a stub login server. Through views and toasts it
 * checks how settings shape the login screen, the order of form checks, back-stack navigation and
 * the Google sign-in path. Each test builds one activity, records its controller for teardown, and
 * lets posted work run through Await before asserting. LoginHost hosts the login fragment instead
 * of AuthActivity where a test needs to see what the login button hands on, since AuthActivity
 * does nothing with it.
 */
package com.wellaren.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.death.note.anime.R;
import com.wellaren.Await;
import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.auth.AuthLoginHelpFragment;
import com.wellaren.auth.AuthSignupFragment;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private ApplicationContext app;
    private StubServer server;
    /**
     * Set by every test, through launch or directly, so teardown can destroy whichever activity
     * that test built.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // A new server per test, at the URL the app's config already points its stores at.
        server = StubServer.start(app.config.serverUrl);
    }

    @After
    public void stopAll() {
        // The login screen leaves EventBus when it is destroyed.
        controller.pause().stop().destroy();
        // Runs even in tests that stopped the server themselves.
        server.stop();
    }

    private AuthActivity launch(final Bundle extras) {
        // AuthActivity lays these extras over its manifest meta-data, so each test sets only the
        // keys it cares about; setup runs create, start and resume.
        final ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class,
                new Intent(app, AuthActivity.class).putExtras(extras)).setup();
        controller = auth;
        return auth.get();
    }

    /**
     * A host of the login screen that keeps what its login button hands on.
     */
    public static final class LoginHost extends Activity implements AuthLoginFragment.AuthLoginFragmentListener,
            AuthLoginSuccessListener, AuthLoadingListener {
        /**
         * Null until the login button passes on a username and password.
         */
        String login;

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.auth_activity);
            final Bundle settings = new Bundle();
            // Only this key is set, so every other setting reads as absent.
            settings.putBoolean(AuthSettings.LOGIN_ENABLED, true);
            getFragmentManager().beginTransaction()
                    .add(R.id.auth_container, AuthLoginFragment.newInstance(settings)).commit();
        }

        @Override
        public void onLoginRequested(final String username, final String password) {
            // Joined with a slash, so one string records both values.
            login = username + "/" + password;
        }

        @Override
        public void onSignupRequested() {
        }

        @Override
        public void onLoginHelpRequested() {
        }

        @Override
        public void onLoadingStart() {
        }
    }

    private static void click(final Activity activity, final int id) {
        activity.findViewById(id).performClick();
        // Runs the main looper once, so whatever the click posted has happened before the caller
        // asserts.
        Await.until(() -> true);
    }

    /**
     * Types text into a field, taps the button and expects the toast.
     */
    private static void submit(final Activity activity, final int field, final String text, final int button,
                               final String toast) {
        ((EditText) activity.findViewById(field)).setText(text);
        click(activity, button);
        assertToast(toast);
    }

    private static void assertToast(final String text) {
        // Only the most recent toast is compared, so each step must raise its own.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void addGoogleAccount() {
        // Registers a Google-type account on the shadow AccountManager; the sign-in tests add it
        // before or after launch to choose between direct success and a connection resolution.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ada@example.com", "com.google"));
    }

    @Test
    public void settingsShapeTheLoginScreen() {
        final Bundle extras = new Bundle();
        // Email usernames on, Google off, Facebook on, Twitter absent.
        extras.putBoolean(AuthSettings.USERNAME_EMAIL, true);
        extras.putBoolean(AuthSettings.GOOGLE_LOGIN_ENABLED, false);
        extras.putBoolean(AuthSettings.FACEBOOK_LOGIN_ENABLED, true);
        final AuthActivity activity = launch(extras);
        final EditText username = activity.findViewById(R.id.login_username_input);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        // The username field becomes an email field: both its hint and its input type change.
        assertEquals("Email", username.getHint());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, username.getInputType());
        assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
        // Facebook stays hidden even though its flag is true, and Twitter is hidden with no flag
        // at all.
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());

        // An empty submit asks for an email, not a username, following USERNAME_EMAIL.
        click(activity, R.id.auth_login_button);
        assertToast("Please enter an email");
    }

    @Test
    public void loginFormChecksUsernameThenPasswordThenHandsThemOn() {
        // LoginHost instead of AuthActivity, because AuthActivity does nothing with the login it
        // is handed.
        final ActivityController<LoginHost> host = Robolectric.buildActivity(LoginHost.class).setup();
        controller = host;
        final LoginHost activity = host.get();
        // Empty form: the username is checked first.
        click(activity, R.id.auth_login_button);
        assertToast("Please enter a username");
        submit(activity, R.id.login_username_input, "ada", R.id.auth_login_button, "Please enter a password");
        // A username alone is not handed on.
        assertNull(activity.login);
        ((EditText) activity.findViewById(R.id.login_password_input)).setText("secret");
        click(activity, R.id.auth_login_button);
        // With both fields filled, the listener receives them unchanged.
        assertEquals("ada/secret", activity.login);
    }

    @Test
    public void signupOpensAndChecksEachFieldInOrder() {
        final Bundle extras = new Bundle();
        // Raises the minimum so that a six-character password fails and an eight-character one
        // passes.
        extras.putInt(AuthSettings.MIN_PASSWORD_LENGTH, 8);
        final AuthActivity activity = launch(extras);
        click(activity, R.id.auth_signup_button);
        // Signup has replaced login in the container.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.auth_container) instanceof AuthSignupFragment);

        click(activity, R.id.create_account);
        assertToast("Please enter a username");
        submit(activity, R.id.signup_username_input, "ada", R.id.create_account, "Please enter a password");
        // "secret" has 6 characters, under the minimum of 8.
        submit(activity, R.id.signup_password_input, "secret", R.id.create_account,
                "The password must be at least 8 characters long");
        // "secret12" has exactly 8 and passes, so the confirmation is checked next.
        submit(activity, R.id.signup_password_input, "secret12", R.id.create_account, "Please re-enter your password");
        submit(activity, R.id.signup_confirm_password_input, "secret13", R.id.create_account,
                "The passwords do not match");
        final EditText confirm = activity.findViewById(R.id.signup_confirm_password_input);
        // After a mismatch the confirmation field takes focus with all 8 of its characters
        // selected, ready to be typed over.
        assertTrue(confirm.hasFocus());
        assertEquals(8, confirm.getSelectionEnd() - confirm.getSelectionStart());
        // A matching confirmation moves the checks on to email, then to name.
        submit(activity, R.id.signup_confirm_password_input, "secret12", R.id.create_account, "Please enter an email");
        submit(activity, R.id.signup_email_input, "ada@example.com", R.id.create_account, "Please enter your name");

        // Back pops the back stack (Robolectric's onBackPressed only finishes).
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // popBackStackImmediate returns true because show put the signup screen on the back stack,
        // and login is in the container again.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.auth_container) instanceof AuthLoginFragment);
    }

    @Test
    public void loginHelpOpensAndNeedsAnEmail() {
        final AuthActivity activity = launch(new Bundle());
        click(activity, R.id.auth_login_help);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.auth_container) instanceof AuthLoginHelpFragment);
        // Submitting without an email raises a toast and shows no progress.
        click(activity, R.id.login_help_submit);
        assertToast("Please enter an email");
        assertEquals(View.GONE, activity.findViewById(R.id.auth_progress).getVisibility());
        ((EditText) activity.findViewById(R.id.login_help_email_input)).setText("ada@example.com");
        click(activity, R.id.login_help_submit);
        // With an email the help screen starts loading, which reaches AuthActivity.onLoadingStart
        // and shows the progress view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());
    }

    @Test
    public void googleSignInStoresTheTokenAndCloses() {
        // The account exists before launch, so the Google button is shown and sign-in can complete
        // without a resolution.
        addGoogleAccount();
        final AuthActivity activity = launch(new Bundle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        click(activity, R.id.google_login);
        // Progress shows at once while the sign-in runs in the background.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());
        // Waits until the activity finishes itself after a successful login.
        Await.until(activity::isFinishing);
        assertToast("SUCCESS");
        // The login service's token ends up in the shared AuthManager.
        assertTrue(app.authManager.token != null);
    }

    @Test
    public void googleSignInWithoutTheLoginServiceFails() {
        addGoogleAccount();
        // Stopped before launch so the login request cannot connect.
        server.stop();
        final AuthActivity activity = launch(new Bundle());
        click(activity, R.id.google_login);
        // The failure arrives as a "failed" toast; the activity stays open and no token is stored.
        Await.until(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(app.authManager.token);
    }

    @Test
    public void connectionFailureStartsItsResolutionThenReconnects() {
        // No account is added, so the connection needs a resolution.
        final AuthActivity activity = launch(new Bundle());
        click(activity, R.id.google_login);
        Await.until(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        final Object resolution = shadowOf(activity).getLastIntentSenderRequest();
        // The resolution was started for result with request code 0, which the later
        // callOnActivityResult calls reuse.
        assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // A cancelled resolution neither reconnects nor asks again.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        Await.until(() -> true);
        // Comparing by identity shows the latest sender request is still the first one.
        assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

        // A fresh click starts a new resolution.
        click(activity, R.id.google_login);
        Await.until(() -> shadowOf(activity).getLastIntentSenderRequest() != resolution);
        // With an account now present, an OK result for request code 0 reconnects; AuthActivity
        // relays that result as a LoginEvent.
        addGoogleAccount();
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        Await.until(activity::isFinishing);
        // The reconnect completes the login just as the direct case does.
        assertToast("SUCCESS");
    }
}
