// Stand-in for Google's sign-in screen: no Google account can be chosen here, so this activity
// shows nothing and finishes at once with RESULT_OK and a fixed local account
// ("user@localhost"), which GoogleSignInApi.getSignInResultFromIntent reads back.
// It has to be declared in the manifest (theme @android:style/Theme.NoDisplay) to start on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {
    static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.ACCOUNT_NAME";
    private static final String LOCAL_ACCOUNT_NAME = "user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_NAME, LOCAL_ACCOUNT_NAME));
        finish();
    }
}
