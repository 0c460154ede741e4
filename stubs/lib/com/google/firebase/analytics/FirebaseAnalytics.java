// Stand-in for Firebase Analytics: nothing is sent anywhere; the user id, user properties,
// screens and events the app reports are written to android.util.Log under the tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + ": " + value);
    }

    /**
     * screenClassOverride is ignored here, and the log shows the activity's simple class name,
     * whereas Firebase uses the override, when it is not null, as the screen class.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        StringBuilder text = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }
}
