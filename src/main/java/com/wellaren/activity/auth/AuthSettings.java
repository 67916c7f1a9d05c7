/*
 * Turns the flat settings bundle into typed fields, keeping "not set" apart from false or zero by
 * leaving absent keys null. The key constants are the exact strings that both the manifest
 * meta-data and the start extras must use. The two setters let callers force the social login
 * flags after the bundle has been read.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The sign-in screen's settings, read from its arguments: AuthActivity's manifest meta-data
 * overlaid by its start intent's extras. A missing key leaves its field null.
 */
public final class AuthSettings {
    public static final String APP_LOGO = "com.wellaren.auth.APP_LOGO";
    public static final String LOGIN_ENABLED = "com.wellaren.auth.LOGIN_ENABLED";
    public static final String USERNAME_EMAIL = "com.wellaren.auth.USERNAME_EMAIL";
    public static final String LOGIN_BUTTON_TEXT = "com.wellaren.auth.LOGIN_BUTTON_TEXT";
    public static final String SIGNUP_BUTTON_TEXT = "com.wellaren.auth.SIGNUP_BUTTON_TEXT";
    public static final String LOGIN_HELP_TEXT = "com.wellaren.auth.LOGIN_HELP_TEXT";
    public static final String CREATE_ACCOUNT_BUTTON_TEXT = "com.wellaren.auth.CREATE_ACCOUNT_BUTTON_TEXT";
    public static final String MIN_PASSWORD_LENGTH = "com.wellaren.auth.MIN_PASSWORD_LENGTH";
    public static final String FACEBOOK_LOGIN_ENABLED = "com.wellaren.auth.FACEBOOK_LOGIN_ENABLED";
    public static final String FACEBOOK_LOGIN_BUTTON_TEXT = "com.wellaren.auth.FACEBOOK_LOGIN_BUTTON_TEXT";
    public static final String TWITTER_LOGIN_ENABLED = "com.wellaren.auth.TWITTER_LOGIN_ENABLED";
    public static final String TWITTER_LOGIN_BUTTON_TEXT = "com.wellaren.auth.TWITTER_LOGIN_BUTTON_TEXT";
    public static final String GOOGLE_LOGIN_ENABLED = "com.wellaren.auth.GOOGLE_LOGIN_ENABLED";
    public static final String GOOGLE_LOGIN_BUTTON_TEXT = "com.wellaren.auth.GOOGLE_LOGIN_BUTTON_TEXT";

    /**
     * Boxed types: null records that the bundle had no such key, so readers must null-check or go
     * through a helper such as isUsernameEmail.
     */
    public Integer appLogo;
    public Boolean loginEnabled;
    public Boolean usernameEmail;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public CharSequence createAccountButtonText;
    public Integer minPasswordLength;
    public Boolean facebookLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public Boolean twitterLoginEnabled;
    public CharSequence twitterLoginButtonText;
    public Boolean googleLoginEnabled;
    public CharSequence googleLoginButtonText;

    public static AuthSettings fromBundle(final Bundle bundle, final Context context) {
        final AuthSettings settings = new AuthSettings();
        // A null bundle gives an instance with every field null, the same as a bundle holding none
        // of the keys.
        if (bundle == null) {
            return settings;
        }
        // Integers and booleans go through helpers because Bundle's primitive getters cannot
        // report a missing key.
        settings.appLogo = number(bundle, APP_LOGO);
        settings.loginEnabled = flag(bundle, LOGIN_ENABLED);
        settings.usernameEmail = flag(bundle, USERNAME_EMAIL);
        // Text fields need no containsKey test, since getCharSequence already returns null for an
        // absent key.
        settings.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
        settings.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
        settings.loginHelpText = bundle.getCharSequence(LOGIN_HELP_TEXT);
        settings.createAccountButtonText = bundle.getCharSequence(CREATE_ACCOUNT_BUTTON_TEXT);
        settings.minPasswordLength = number(bundle, MIN_PASSWORD_LENGTH);
        settings.facebookLoginEnabled = flag(bundle, FACEBOOK_LOGIN_ENABLED);
        settings.facebookLoginButtonText = bundle.getCharSequence(FACEBOOK_LOGIN_BUTTON_TEXT);
        settings.twitterLoginEnabled = flag(bundle, TWITTER_LOGIN_ENABLED);
        settings.twitterLoginButtonText = bundle.getCharSequence(TWITTER_LOGIN_BUTTON_TEXT);
        settings.googleLoginEnabled = flag(bundle, GOOGLE_LOGIN_ENABLED);
        settings.googleLoginButtonText = bundle.getCharSequence(GOOGLE_LOGIN_BUTTON_TEXT);
        return settings;
    }

    private static Boolean flag(final Bundle bundle, final String key) {
        // containsKey keeps false and absent apart: an extra of false gives Boolean.FALSE, no key
        // gives null. A value of another type under the key reads as false, because getBoolean
        // falls back to its default.
        return bundle.containsKey(key) ? bundle.getBoolean(key) : null;
    }

    private static Integer number(final Bundle bundle, final String key) {
        // Same pattern for ints; a key holding a non-int value reads as 0, so a
        // MIN_PASSWORD_LENGTH stored as a string becomes 0 rather than null.
        return bundle.containsKey(key) ? bundle.getInt(key) : null;
    }

    public boolean isUsernameEmail() {
        // Absent and false both answer false; only a stored true answers true, and the null check
        // avoids an unboxing NullPointerException.
        return usernameEmail != null && usernameEmail;
    }

    public void setFacebookLoginEnabled(final boolean enabled) {
        // Overwrites whatever fromBundle read, including a null that meant the key was absent.
        facebookLoginEnabled = enabled;
    }

    public void setTwitterLoginEnabled(final boolean enabled) {
        twitterLoginEnabled = enabled;
    }
}
