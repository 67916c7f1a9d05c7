/*
 * Runs the app's login screen. It builds the form from AuthSettings arguments, checks the typed
 * username and password, and hands them to the host activity. It also runs a Google sign-in
 * through a GoogleApiClient. The Google path starts at the Google button's connect: onConnected
 * starts GoogleLoginTask, which gets an ID token for the account off the main thread and sends it
 * in a LoginRequest to the auth manager's service; on "SUCCESS" it stores the returned token in
 * the application context and finishes the activity. When a connection failure has a resolution,
 * the activity launches it with request code 0; a LoginEvent carrying that code is handled as its
 * outcome, clearing resolvingError and reconnecting.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthSettings;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LoginEvent;
import com.wellaren.data.model.LoginRequest;
import com.wellaren.data.model.LoginResult;
import com.wellaren.task.BackgroundTask;
import com.death.note.anime.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

public final class AuthLoginFragment extends AuthBaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {
    /**
     * Rebuilt from the fragment arguments in every onCreateView, with the Facebook and Twitter
     * flags forced off there.
     */
    AuthSettings authSettings;

    // Whether the Google login has succeeded.
    boolean loginSucceeded;

    private View loginContainer;
    EditText usernameInput;
    EditText passwordInput;
    private TextView loginHelpButton;
    private Button loginButton;
    private Button signupButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;

    /**
     * Set in onCreate; GoogleLoginTask reads the auth manager from it, both to call the login
     * service and to store the returned token.
     */
    private ApplicationContext appContext;
    /**
     * Assigned in onAttach; the login, signup and help click handlers call it, so they depend on
     * onAttach having run first.
     */
    AuthLoginFragmentListener loginListener;
    private AuthLoginSuccessListener loginSuccessListener;

    /**
     * Built in onCreate and shared by the button handler, the connection callbacks and the
     * background task, which reads the signed-in person and account name through it.
     */
    GoogleApiClient googleApiClient;

    /**
     * True when we're trying to resolve a failed connection.
     */

    private boolean resolvingError;

    /**
     * Android recreates fragments through this public no-argument constructor, so any setup data
     * has to travel in the arguments bundle instead.
     */
    public AuthLoginFragment() {
    }

    /**
     * Initializes a new instance of the AuthLoginFragment.
     *
     * @param args the fragment arguments to use.
     */

    public static AuthLoginFragment newInstance(Bundle args) {
        // The arguments are not read here; onCreateView turns them into AuthSettings each time the
        // view is built.
        AuthLoginFragment fragment = new AuthLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException when the application object is not an
        // ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The client is built here but not connected here. onConnected only fires after a connect
        // call: the Google button connects it, and the reconnects happen in onConnectionSuspended,
        // the resolution error path and onEventMainThread.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // The guard keeps a second onCreate on the same instance from registering it twice;
        // onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        this.authSettings = AuthSettings.fromBundle(getArguments(), this.getActivity());
        // With both flags false, isFacebookLoginEnabled and isTwitterLoginEnabled return false, so
        // those two buttons keep their layout visibility and never get click handlers.
        this.authSettings.setFacebookLoginEnabled(false);
        this.authSettings.setTwitterLoginEnabled(false);
        View view = inflater.inflate(R.layout.auth_login_fragment, parent, false);
        ImageView appLogo = (ImageView) view.findViewById(R.id.app_logo);
        loginContainer = view.findViewById(R.id.auth_login);
        usernameInput = (EditText) view.findViewById(R.id.login_username_input);
        passwordInput = (EditText) view.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) view.findViewById(R.id.auth_login_help);
        loginButton = (Button) view.findViewById(R.id.auth_login_button);
        signupButton = (Button) view.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) view.findViewById(R.id.facebook_login);
        twitterButton = (Button) view.findViewById(R.id.twitter_login);
        googleButton = (Button) view.findViewById(R.id.google_login);

        // Set the app logo if provided
        if (appLogo != null && this.authSettings.appLogo != null) {
            appLogo.setImageResource(this.authSettings.appLogo);
        }

        // This has to run after the findViewById calls above, because isLoginEnabled checks that
        // those fields are non-null.
        boolean enableLoginButton = isLoginEnabled();

        // Username and password login
        if (enableLoginButton) {
            // When login is disabled, the container keeps whatever visibility the layout gives it,
            // and none of the three handlers below is set.
            loginContainer.setVisibility(View.VISIBLE);

            // Main login button
            if (this.authSettings.isUsernameEmail()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (this.authSettings.loginButtonText != null) {
                loginButton.setText(this.authSettings.loginButtonText);
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText()
                            .toString();
                    String password = passwordInput.getText()
                            .toString();

                    // Checks run in order and only the first failure shows a toast. An empty
                    // username comes first, worded for email when the username is an email, then
                    // an empty password. Both filled are handed to the listener.
                    if (username.length() == 0) {
                        if (authSettings.isUsernameEmail()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    } else {
                        // Only length is checked and nothing is trimmed, so a username of a single
                        // space (length 1) reaches the listener.
                        loginListener.onLoginRequested(username, password);
                    }
                }
            });

            // Main signup button

            if (this.authSettings.signupButtonText != null) {
                signupButton.setText(this.authSettings.signupButtonText);
            }

            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signup is left entirely to the host activity; this fragment only reports the
                    // tap.
                    loginListener.onSignupRequested();
                }
            });

            // Login help button

            if (this.authSettings.loginHelpText != null) {
                loginHelpButton.setText(this.authSettings.loginHelpText);
            }

            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like signup, the help action is passed to the activity, which decides what
                    // screen to show.
                    loginListener.onLoginHelpRequested();
                }
            });
        }

        // Facebook login
        boolean enableFacebookLogin = isFacebookLoginEnabled();
        if (enableFacebookLogin) {
            facebookButton.setVisibility(View.VISIBLE);
            if (this.authSettings.facebookLoginButtonText != null) {
                facebookButton.setText(this.authSettings.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler only calls loadingStart; no Facebook sign-in is started from
                    // this class.
                    loadingStart();
                }
            });
        }

        // Twitter login
        boolean enableTwitterLogin = isTwitterLoginEnabled();
        if (enableTwitterLogin) {
            twitterButton.setVisibility(View.VISIBLE);
            if (this.authSettings.twitterLoginButtonText != null) {
                twitterButton.setText(this.authSettings.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with Facebook, a tap only calls loadingStart; no Twitter sign-in is
                    // started from this class.
                    loadingStart();
                }
            });
        }

        // Google login
        boolean enableGoogleLogin = isGoogleLoginEnabled();
        if (enableGoogleLogin) {
            googleButton.setVisibility(View.VISIBLE);
            if (this.authSettings.googleLoginButtonText != null) {
                googleButton.setText(this.authSettings.googleLoginButtonText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading starts before connect, so the indicator covers the connection and
                    // the GoogleLoginTask that onConnected starts afterwards.
                    loadingStart();
                    googleApiClient.connect();
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuthLoginFragmentListener)) {
            // The checks run in order, so only the first interface the activity lacks is named in
            // the exception, and the fragment is never attached half-wired.
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }

        loginListener = (AuthLoginFragmentListener) activity;

        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }

        loginSuccessListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }

        // loadingListener is an inherited field, not declared in this class.
        loadingListener = (AuthLoadingListener) activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A null page token asks for the first page of visible people; the result goes to onResult
        // on this fragment.
        PendingResult result = Plus.PeopleApi.loadVisible(googleApiClient, null);
        result.setResultCallback(this);
        // The task starts at once and does not wait for the people result.
        new GoogleLoginTask().execute();
    }

    @Override
    public void onResult(Result result) {

    }

    /**
     * The cause code is ignored; every suspension leads straight to a new connect.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Attempt to reconnect
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure without a resolution, or one that arrives while a resolution is already
        // running, does nothing.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    // The flag is set before the launch, so further failure callbacks skip
                    // resolution until onEventMainThread or the catch below clears it.
                    resolvingError = true;
                    // Request code 0 is the value onEventMainThread checks to recognise the
                    // outcome of this resolution.
                    getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Clearing
     * resolvingError lets a later failure start a new resolution. Only a resolved result
     * reconnects: a cancelled one would fail again and reopen the resolution.
     */
    public void onEventMainThread(LoginEvent event) {
        // Events with any other request code are ignored here.
        if (event.requestCode == 0) {
            if (event.resultCode != Activity.RESULT_OK) {
                loginSucceeded = false;
            }
            resolvingError = false;

            // The isConnected check stops a resolved result from forcing a reconnect on a client
            // that is already connected.
            if (event.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering mirrors the guarded registration in onCreate, so the bus holds no
        // reference to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The interface that wants to know what the user has entered so far.
     */
    public interface AuthLoginFragmentListener {
        /**
         * Called when a user taps on the Signup button.
         */
        void onSignupRequested();

        /**
         * Called when the login is attempted using a username and password.
         *
         * @param username the username entered by the user
         * @param password the password associated with the username
         */
        void onLoginRequested(String username, String password);

        /**
         * Called when a user taps on the login help button.
         */
        void onLoginHelpRequested();
    }

    /**
     * A null loginEnabled counts as disabled. Example: if the layout has no signup button,
     * signupButton is null, result is false, and the whole username and password section stays
     * unwired.
     */
    private boolean isLoginEnabled() {
        // Check that login is enabled
        if (this.authSettings.loginEnabled == null || !this.authSettings.loginEnabled) {
            return false;
        }

        // Check that all views needed for the login exist
        if (this.usernameInput == null) {
            getString(R.string.auth_login_warning_layout_missing_username_field);
        }
        if (this.passwordInput == null) {
            getString(R.string.auth_login_warning_layout_missing_password_field);
        }
        if (this.loginButton == null) {
            getString(R.string.auth_login_warning_layout_missing_login_button);
        }
        if (this.signupButton == null) {
            getString(R.string.auth_login_warning_layout_missing_signup_button);
        }
        if (this.loginHelpButton == null) {
            getString(R.string.auth_login_warning_layout_missing_login_help_button);
        }

        // All five views must exist. Missing any one of them disables the whole form, not just the
        // missing part.
        boolean result = this.usernameInput != null && this.passwordInput != null
                && this.loginButton != null && this.signupButton != null
                && this.loginHelpButton != null;
        if (!result) {
            getString(R.string.auth_login_warning_disabled_username_password_login);
        }

        return result;
    }

    /**
     * Follows the same rule as the Twitter and Google checks: a null or false flag, or a missing
     * button, gives false.
     */
    private boolean isFacebookLoginEnabled() {
        // Check that Facebook login is enabled
        if (this.authSettings.facebookLoginEnabled == null || !this.authSettings.facebookLoginEnabled) {
            return false;
        }

        // Check that Facebook login button exists
        if (this.facebookButton == null) {
            getString(R.string.auth_login_warning_disabled_facebook_login);
            return false;
        }

        return true;
    }

    /**
     * Always false while onCreateView forces twitterLoginEnabled off before calling this.
     */
    private boolean isTwitterLoginEnabled() {
        // Check that Twitter login is enabled
        if (this.authSettings.twitterLoginEnabled == null || !this.authSettings.twitterLoginEnabled) {
            return false;
        }

        // Check that Twitter login button exists
        if (this.twitterButton == null) {
            getString(R.string.auth_login_warning_disabled_twitter_login);
            return false;
        }

        return true;
    }

    /**
     * The only social check that can pass, because onCreateView does not override the Google flag.
     */
    private boolean isGoogleLoginEnabled() {
        // Check that Google login is enabled
        if (this.authSettings.googleLoginEnabled == null || !this.authSettings.googleLoginEnabled) {
            return false;
        }

        // Check that Google login button exists
        if (this.googleButton == null) {
            getString(R.string.auth_login_warning_disabled_google_login);
            return false;
        }

        return true;
    }


    /**
     * A task that handles Google Token login for the current user.
     */
    private final class GoogleLoginTask extends
            BackgroundTask {
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String androidClientId = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";
        /**
         * Written on the background thread by fetchAuthToken and read in onPostExecute; it stays
         * null when the person lookup returns null or the token or login call throws.
         */
        private LoginResult loginResult;


        /**
         * The result argument (the token string) is ignored; only loginResult decides the outcome.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                // The raw status is shown first, so a failure shows two toasts: the status, then
                // "failed".
                Toast.makeText(getActivity(), loginResult.status, Toast.LENGTH_LONG).show();
                // Only the exact string "SUCCESS" counts as success; any other status, including a
                // different case, takes the failure branch.
                if (loginResult.status.equals("SUCCESS")) {
                    // The token is stored in the shared auth manager before finishing, so it is in
                    // place when the next screen starts.
                    appContext.authManager.token = loginResult.token;
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // If loginResult is still null, reading its status throws here, and this catch
                // shows the failure toast instead.
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }


        /**
         * Runs off the main thread because GoogleAuthUtil.getToken and the login call block.
         */
        @Override
        protected Object doInBackground() {
            // Runs in the background
            return fetchAuthToken();
        }

        /**
         * Returns null when there is no current person, and an empty string when getting the token
         * throws. Either way, loginResult stays unset.
         */
        private String fetchAuthToken() {
            Person currentUser = Plus.PeopleApi
                    .getCurrentPerson(googleApiClient);
            if (currentUser == null) {
                return null;
            }
            String displayName = currentUser.getDisplayName();
            String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            // Both this value and accountName come from the same getAccountName call. This one
            // names the Account, and the other goes into the request's email.
            String email = Plus.AccountApi.getAccountName(googleApiClient);

            Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // The "audience:server:client_id:" prefix makes GoogleAuthUtil return an ID token
            // meant for the given server client id.
            String scope = "audience:server:client_id:" + serverClientId;
            // It starts empty, so a failure before the assignment returns "" rather than null.
            String token = "";
            try {
                token = GoogleAuthUtil.getToken(getActivity(), account, scope);

                LoginRequest request = new LoginRequest();
                request.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                request.provider = "GOOGLE";
                request.token = token;
                request.displayName = displayName;
                request.email = accountName;
                request.clientId = androidClientId;
                // The login call runs synchronously on the background thread; its result is read
                // later in onPostExecute.
                loginResult = appContext.authManager.service.login(request);
            } catch (IOException transientEx) {
                // Each exception type is logged and swallowed, so onPostExecute always runs and
                // decides the outcome from loginResult alone.
                Log.e("ExampleApp", "Error retrieving ID token.", transientEx);
            } catch (GoogleAuthException authEx) {
                Log.e("ExampleApp", "Error retrieving ID token.", authEx);
            } catch (Exception e) {
                Log.e("ExampleApp", "Error retrieving ID token.", e);
            }
            return token;
        }
    }
}
