// Stand-in for Google sign-in's token calls (not rebuilt here): the tokens are those that Android's
// AccountManager holds for a "com.google" account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** What the consent intent asks for; the granting app answers RESULT_OK once the token is held. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    public static String getToken(Context context, String accountName, String scope)
            throws UserRecoverableAuthException, AuthenticatorException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = manager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent(ACTION_CONSENT)
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                            .putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope);
                    throw new UserRecoverableAuthException("NeedPermission", consent);
                }
                return token;
            }
        }
        // An unknown name throws Android's AuthenticatorException here, while the real getToken
        // declares only IOException, UserRecoverableAuthException and GoogleAuthException.
        throw new AuthenticatorException("No Google account " + accountName);
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
