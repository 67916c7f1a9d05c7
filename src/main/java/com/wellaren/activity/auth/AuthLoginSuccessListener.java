/*
 * Declares no methods; hosts implement it only as a type marker.
 */
package com.wellaren.activity.auth;

public interface AuthLoginSuccessListener {
}
