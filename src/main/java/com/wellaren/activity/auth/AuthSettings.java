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
        if (bundle == null) {
            return settings;
        }
        settings.appLogo = bundle.containsKey(APP_LOGO) ? bundle.getInt(APP_LOGO) : null;
        settings.loginEnabled = bundle.containsKey(LOGIN_ENABLED) ? bundle.getBoolean(LOGIN_ENABLED) : null;
        settings.usernameEmail = bundle.containsKey(USERNAME_EMAIL) ? bundle.getBoolean(USERNAME_EMAIL) : null;
        settings.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
        settings.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
        settings.loginHelpText = bundle.getCharSequence(LOGIN_HELP_TEXT);
        settings.createAccountButtonText = bundle.getCharSequence(CREATE_ACCOUNT_BUTTON_TEXT);
        settings.minPasswordLength = bundle.containsKey(MIN_PASSWORD_LENGTH)
                ? bundle.getInt(MIN_PASSWORD_LENGTH) : null;
        settings.facebookLoginEnabled = bundle.containsKey(FACEBOOK_LOGIN_ENABLED)
                ? bundle.getBoolean(FACEBOOK_LOGIN_ENABLED) : null;
        settings.facebookLoginButtonText = bundle.getCharSequence(FACEBOOK_LOGIN_BUTTON_TEXT);
        settings.twitterLoginEnabled = bundle.containsKey(TWITTER_LOGIN_ENABLED)
                ? bundle.getBoolean(TWITTER_LOGIN_ENABLED) : null;
        settings.twitterLoginButtonText = bundle.getCharSequence(TWITTER_LOGIN_BUTTON_TEXT);
        settings.googleLoginEnabled = bundle.containsKey(GOOGLE_LOGIN_ENABLED)
                ? bundle.getBoolean(GOOGLE_LOGIN_ENABLED) : null;
        settings.googleLoginButtonText = bundle.getCharSequence(GOOGLE_LOGIN_BUTTON_TEXT);
        return settings;
    }

    public boolean isUsernameEmail() {
        return usernameEmail != null && usernameEmail;
    }

    public void setFacebookLoginEnabled(final boolean enabled) {
        facebookLoginEnabled = enabled;
    }

    public void setTwitterLoginEnabled(final boolean enabled) {
        twitterLoginEnabled = enabled;
    }
}
