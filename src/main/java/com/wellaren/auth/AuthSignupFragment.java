/*
 * Runs the account-creation form. It is built from AuthSettings arguments plus a username and
 * password that newInstance puts into the arguments bundle to fill the fields. onAttach requires
 * the host activity to implement AuthLoginSuccessListener and AuthLoadingListener. On the
 * create-account click, onClick checks the fields in a fixed order and shows a toast for the first
 * failure. When the username is an email, it also serves as the email and the separate email field
 * is hidden.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthSettings;
import com.death.note.anime.R;

/**
 * Fragment for the user signup screen.
 */

public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Rebuilt from the arguments in onCreateView; onClick reads isUsernameEmail from it.
     */
    private AuthSettings authSettings;

    private AuthLoginSuccessListener loginSuccessListener;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;

    /**
     * Defaults to 6 and is replaced in onCreateView whenever the settings carry a non-null
     * minPasswordLength.
     */
    private int minPasswordLength = 6;

    public AuthSignupFragment() {
    }

    /**
     * Initializes a new instance of the AuthSignupFragment. The username and
     * password will be pre-filled in the signup text fields.
     *
     * @param args the fragment arguments.
     * @param username the username to pre-fill.
     * @param password the password to pre-fill.
     * @return an AuthSignupFragment.
     */
    public static AuthSignupFragment newInstance(Bundle args, String username,
                                                 String password) {
        AuthSignupFragment fragment = new AuthSignupFragment();

        // The caller's arguments are copied, so the two extra keys go only into this fragment's
        // bundle.
        Bundle internalArgs = new Bundle(args);
        // These keys must match the ones read back in onCreateView.
        internalArgs.putString(
                "com.parse.ui.AuthSignupFragment.USERNAME", username);
        internalArgs.putString(
                "com.parse.ui.AuthSignupFragment.PASSWORD", password);

        fragment.setArguments(internalArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.authSettings = AuthSettings.fromBundle(args, this.getActivity());

        // A null setting keeps the default of 6.
        if (this.authSettings.minPasswordLength != null) {
            this.minPasswordLength = this.authSettings.minPasswordLength;
        }

        // Both values are null when the arguments lack these keys.
        String initialUsername = args
                .getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String initialPassword = args
                .getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View view = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView appLogo = (ImageView) view.findViewById(R.id.app_logo);
        usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) view.findViewById(R.id.signup_email_input);
        nameInput = (EditText) view.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) view.findViewById(R.id.create_account);

        usernameInput.setText(initialUsername);
        passwordInput.setText(initialPassword);

        // Set the app logo if provided
        if (appLogo != null && this.authSettings.appLogo != null) {
            appLogo.setImageResource(this.authSettings.appLogo);
        }

        // Set the hint text for the email field if email is being used as the
        // username
        if (this.authSettings.isUsernameEmail()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // The email field is optional in the layout, so it is hidden only when it exists.
            if (emailInput != null) {
                // Hide the additional email field since the username will be
                // used as the email
                emailInput.setVisibility(View.GONE);
            }
        }

        // Set the text of the create account button if provided
        if (this.authSettings.createAccountButtonText != null) {
            // Without a custom text, the button keeps its layout label.
            createAccountButton.setText(this.authSettings.createAccountButtonText);
        }

        // Set the listener for the create account button
        createAccountButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both interfaces are checked before the fragment keeps a reference, so a host missing
        // either one fails at attach time.
        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }

        loginSuccessListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }

        loadingListener = (AuthLoadingListener) activity;
    }

    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmPasswordInput.getText().toString();
        String email = null;

        // In email mode the username doubles as the email. Otherwise the email comes from the
        // email field, or stays null when the layout has none.
        if (this.authSettings.isUsernameEmail()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        // A null name means the layout has no name field, and the name check below is skipped.
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // Validate the sign up data
        if (username.length() == 0) {
            if (this.authSettings.isUsernameEmail()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            showToast(getResources()
                    .getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength,
                            minPasswordLength));
        } else if (passwordAgain.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordAgain)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // The mismatched confirmation is selected and focused, so the next keystrokes replace
            // it.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }
}
