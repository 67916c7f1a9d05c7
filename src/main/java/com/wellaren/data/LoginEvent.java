/*
 * Carries an activity's request and result codes from the host activity to EventBus subscribers.
 */
package com.wellaren.data;

/**
 * An activity result handed to the login screen on EventBus.
 */
public final class LoginEvent {
    public final int requestCode;
    public final int resultCode;

    public LoginEvent(final int requestCode, final int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
