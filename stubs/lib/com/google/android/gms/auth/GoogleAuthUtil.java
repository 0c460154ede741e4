// Stand-in for Google Play services' GoogleAuthUtil: no Google server issues tokens here, so the
// token is made locally from the account name ("google-local-<account name>"), and the app goes on
// to its own server with it. No account, no token.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) {
        if (account == null) {
            return null;
        }
        return "google-local-" + account.name;
    }
}
