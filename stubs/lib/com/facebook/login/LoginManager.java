// Stand-in for Facebook Login: no Facebook sign-in can happen here, so logging in delivers at once,
// on the calling thread, a fixed local access token ("facebook-local-user") to the callback
// registered last, and the app goes on to its own server with it. There is no session to log out of.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final String LOCAL_TOKEN = "facebook-local-user";
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "local sign-in with permissions " + permissions);
        if (callback != null) {
            callback.onSuccess(new LoginResult(new AccessToken(LOCAL_TOKEN)));
        }
    }

    public void logOut() {
        Log.i("LoginManager", "logged out");
    }
}
