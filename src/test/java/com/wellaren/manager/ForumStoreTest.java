/*
 * Robolectric tests of ForumStore against a StubServer that is started at the app's server URL
 * before each test and stopped after it. Each test sets a cookie with setCredentials and then asks
 * the server. It either calls loadUser(1) and reads getSession(1), or calls signOut(1), whose
 * answer tells whether a session was ended.
 */
package com.wellaren.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForumStoreTest {
    private ForumStore store;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        final String serverUrl = ((ApplicationContext) RuntimeEnvironment.getApplication()).config.serverUrl;
        store = new ForumStore(serverUrl);
        server = StubServer.start(serverUrl);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unknownCookieLeavesTheSessionSignedOut() throws Exception {
        store.setCredentials("session=s-unknown", null);
        store.loadUser(1);
        assertFalse(store.getSession(1).isSignedIn());
    }

    @Test
    public void signOutOfAnEndedSessionAnswersFalse() {
        store.setCredentials("session=s-ada", null);
        assertTrue(store.signOut(1));
        // The first call ends ada's session and gives true; a second call on the ended session
        // gives false.
        assertFalse(store.signOut(1));
    }
}
