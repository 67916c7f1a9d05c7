/*
 * Body of the login service's POST, serialised by Gson field by field.
 */
package com.wellaren.data.model;

import java.util.UUID;

public final class LoginRequest {
    public UUID appId;
    public String provider;
    public String token;
    public String displayName;
    public String email;
    public String clientId;
}
