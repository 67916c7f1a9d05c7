/*
 * Stand-in for Google Play services' Person: the device account's owner.
 */
package com.google.android.gms.plus.model.people;

import android.accounts.Account;

public final class Person {
    private final Account account;

    public Person(final Account account) {
        this.account = account;
    }

    /**
     * The account name before its '@'.
     */
    public String getDisplayName() {
        // Unlike Play services' profile name, this stub trims account.name at '@'.
        final int at = account.name.indexOf('@');
        return at < 0 ? account.name : account.name.substring(0, at);
    }
}
