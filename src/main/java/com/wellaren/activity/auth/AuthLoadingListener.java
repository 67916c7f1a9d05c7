/*
 * Lets fragments tell their host activity that loading has begun.
 */
package com.wellaren.activity.auth;

public interface AuthLoadingListener {
    void onLoadingStart();
}
