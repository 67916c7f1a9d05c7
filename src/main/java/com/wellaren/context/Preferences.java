/*
 * Keeps forum cookies and user text in SharedPreferences, keyed per module by appending the
 * session's moduleId.
 */
package com.wellaren.context;

import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The saved forum cookies and user, one pair per forum module.
 */
public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getForumCookies(final ForumSession session) {
        // For module 7 the key is forum_cookies_7; null when nothing was saved for that module.
        return preferences.getString("forum_cookies_" + session.moduleId, null);
    }

    public void setForumCookies(final ForumSession session, final String cookies) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putString("forum_cookies_" + session.moduleId, cookies).apply();
    }

    public String getForumUser(final ForumSession session) {
        return preferences.getString("forum_user_" + session.moduleId, null);
    }

    public void setForumUser(final ForumSession session, final String user) {
        preferences.edit().putString("forum_user_" + session.moduleId, user).apply();
    }
}
