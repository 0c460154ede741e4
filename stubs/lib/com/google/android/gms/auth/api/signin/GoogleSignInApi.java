// Stand-in for Google sign-in: the sign-in intent opens LocalSignInActivity, which answers with a
// fixed local account; no Google session exists, so signing out has nothing to end.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final int SUCCESS = 0;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), LocalSignInActivity.class);
    }

    /** Null when there is no result data (the sign-in screen was left without an answer). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String accountName = data.getStringExtra(LocalSignInActivity.EXTRA_ACCOUNT_NAME);
        if (accountName == null) {
            return new GoogleSignInResult(null,
                    new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, "No account in the sign-in result"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(new Account(accountName, "com.google")),
                new Status(SUCCESS, null));
    }

    public void signOut(GoogleApiClient client) {
        Log.i("GoogleSignInApi", "signed out");
    }
}
