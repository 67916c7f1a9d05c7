package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthSettings;
import com.death.note.anime.R;

/**
 * Fragment that asks the user for their email address to help with logging in.
 */

public final class AuthLoginHelpFragment extends AuthBaseFragment implements
        View.OnClickListener {

    private AuthSettings authSettings;

    private LoginHelpListener loginHelpListener;

    private TextView instructionsText;
    private EditText emailInput;
    private Button submitButton;

    /**
     * Switches the submit button from requesting help to notifying the listener. It starts false,
     * so the first tap always validates the email.
     */
    private boolean emailSent = false;

    public AuthLoginHelpFragment() {
    }

    /**
     * Initializes a new instance of the AuthLoginHelpFragment.
     *
     */
    public static AuthLoginHelpFragment newInstance(Bundle args) {
        AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.authSettings = AuthSettings.fromBundle(getArguments(), this.getActivity());
        View view = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
        ImageView appLogo = (ImageView) view.findViewById(R.id.app_logo);
        instructionsText = (TextView) view
                .findViewById(R.id.login_help_instructions);
        emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
        submitButton = (Button) view.findViewById(R.id.login_help_submit);

        // Set the app logo if provided
        if (appLogo != null && this.authSettings.appLogo != null) {
            appLogo.setImageResource(this.authSettings.appLogo);
        }

        // Set the listener to know when the user wants to submit the email
        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both listener interfaces are required. The loading one is checked first, so an activity
        // lacking both fails on that check.
        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }

        loadingListener = (AuthLoadingListener) activity;

        if (!(activity instanceof AuthLoginHelpFragment.LoginHelpListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }

        loginHelpListener = (AuthLoginHelpFragment.LoginHelpListener) activity;
    }

    @Override
    public void onClick(View v) {
        // Before the email is sent, an empty address only shows a toast and a non-empty one starts
        // the loading state. Afterwards a tap just reports back to the activity.
        if (!emailSent) {
            if (emailInput.getText().toString().length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                loadingStart();
            }
        } else {
            loginHelpListener.onLoginHelpEmailSent();
        }
    }

    /**
     * The interface for the listener that will be called once the email
     * has been sent.
     */

    public interface LoginHelpListener {
        /**
         * Called when a user taps the submit button after the email was sent.
         */
        void onLoginHelpEmailSent();
    }
}
