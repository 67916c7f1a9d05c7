/*
 * Stand-in for Google Play services' GoogleAuthUtil: a sign-in service, not rebuilt. A token is
 * made from the account and the scope, for an account that the device holds.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(final Context context, final Account account, final String scope)
            throws IOException, GoogleAuthException {
        // There is no main-thread check here, while Google's getToken throws IllegalStateException
        // when called on the main thread.
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("The device holds no account " + account.name);
        }
        return UUID.nameUUIDFromBytes((account.name + "\n" + scope).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
