/*
 * Stand-in for Google Play services' Plus API: the person and account name of the client's
 * connected device account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

import java.util.Collections;
import java.util.List;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {
        /**
         * The people visible to the connected person: the device account's owner alone.
         */
        public PendingResult loadVisible(final GoogleApiClient client, final String pageToken) {
            final Person person = getCurrentPerson(client);
            // The pageToken is ignored and one page holds everything, while the Plus API pages
            // through the user's visible people.
            return new PendingResult(new LoadPeopleResult(
                    person == null ? Collections.<Person>emptyList() : Collections.singletonList(person)));
        }

        public Person getCurrentPerson(final GoogleApiClient client) {
            return client.getAccount() == null ? null : new Person(client.getAccount());
        }
    }

    public static final class LoadPeopleResult implements Result {
        public final List<Person> persons;

        LoadPeopleResult(final List<Person> persons) {
            this.persons = persons;
        }
    }

    public static final class Accounts {
        public String getAccountName(final GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}
