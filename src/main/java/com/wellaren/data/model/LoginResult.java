/*
 * Gson reads the login service's JSON answer into these fields.
 */
package com.wellaren.data.model;

public final class LoginResult {
    public String status;
    public String token;
}
