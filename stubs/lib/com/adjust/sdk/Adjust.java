// Stand-in for the Adjust SDK: no attribution server here; tracked events are written to android.util.Log.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.getEventToken());
    }
}
