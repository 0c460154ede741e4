// Stand-in for the Facebook SDK: there is no Facebook here, so initialising only notes it in the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName() + " (local stand-in)");
    }
}
