// Stand-in for Google sign-in's "the user must act first" error (not rebuilt here): carries the
// intent that asks the user.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * The real one extends GoogleAuthException, not Exception.
 */
public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
