/*
 * Pairs the app's login token with a LoginService built from serverUrl. The token field is null
 * until something stores a login result in it.
 */
package com.wellaren.manager;

import com.wellaren.data.model.LoginRequest;
import com.wellaren.data.model.LoginResult;
import com.wellaren.util.JsonHttp;

import java.io.IOException;

/**
 * Holds the app's login token and the login service that issues it.
 */
public final class AuthManager {
    public String token;
    public final LoginService service;

    public AuthManager(final String serverUrl) {
        service = new LoginService(serverUrl);
    }

    public static final class LoginService {
        private final String serverUrl;

        /**
         * Package-private, so only AuthManager creates a service.
         */
        LoginService(final String serverUrl) {
            this.serverUrl = serverUrl;
        }

        /**
         * Blocks on the network: call it off the main thread.
         */
        public LoginResult login(final LoginRequest request) throws IOException {
            // Posts the request as JSON to serverUrl + "/login"; a 401 returns null rather than
            // throwing.
            return JsonHttp.request("POST", serverUrl + "/login", null, request, LoginResult.class);
        }
    }
}
