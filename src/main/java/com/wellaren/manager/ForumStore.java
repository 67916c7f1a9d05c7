/*
 * Caches one ForumSession per module id and fills it from the forum server. loadForumConfig and
 * loadUser each replace a field of the cached session, and every module uses the single set of
 * cookies held here. Credentials must be set first, because loadUser and signOut send whatever
 * cookies holds at the time. The loads block on JsonHttp, so they belong off the main thread.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;
import com.wellaren.util.JsonHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One ForumSession per forum module, loaded from the forum server with the store's credentials.
 */
public final class ForumStore {
    /**
     * One cookie string and one user for all modules, unlike Preferences, which keeps them per
     * module.
     */
    public String cookies;
    public String user;

    private final String serverUrl;
    /**
     * Only getSession touches the map, and it does so under the store's lock.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<>();

    public ForumStore(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public synchronized ForumSession getSession(final long moduleId) {
        ForumSession session = sessions.get(moduleId);
        // Created on first use, so every caller asking for a module shares one session object:
        // getSession(7) called twice returns the same instance.
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public boolean hasCredentials() {
        return cookies != null;
    }

    public void setCredentials(final String cookies, final String user) {
        this.cookies = cookies;
        this.user = user;
    }

    public void loadForumConfig(final long moduleId) throws IOException {
        // A 401 stores null, which makes every ForumSession flag answer false.
        getSession(moduleId).forumConfig = JsonHttp.request("GET", url(moduleId, "config"), null, null,
                ForumConfig.class);
    }

    /**
     * Without cookies, or with cookies that the server does not know, the session has no user.
     */
    public void loadUser(final long moduleId) throws IOException {
        // No request is made without cookies; with them, a 401 from the server stores null.
        getSession(moduleId).user = cookies == null ? null
                : JsonHttp.request("GET", url(moduleId, "user"), cookies, null, ForumUser.class);
    }

    /**
     * Answers whether the server ended the session that the cookies name.
     */
    public boolean signOut(final long moduleId) {
        try {
            // Non-null only after a 200; a 401 yields null and so false.
            return JsonHttp.request("POST", url(moduleId, "signout"), cookies, null, Object.class) != null;
        } catch (IOException ex) {
            // Network and non-200 failures are logged and reported as false rather than thrown.
            ErrorLogger.log(ex);
            return false;
        }
    }

    private String url(final long moduleId, final String path) {
        // Module 7 with path "user" gives serverUrl + "/forum/7/user".
        return serverUrl + "/forum/" + moduleId + "/" + path;
    }
}
