// Stand-in for the adjoe SDK (an offerwall service that cannot run here): it never initialises.
// init reports an error to its listener, isInitialized stays false and getOfferwallIntent throws,
// so the app keeps its offerwall entries disabled.
package io.adjoe.sdk;

import android.content.Context;
import android.content.Intent;

public final class Adjoe {

    private Adjoe() { }

    public static boolean isInitialized() {
        return false;
    }

    public static void init(Context context, String sdkHash, Options options,
                            AdjoeInitialisationListener listener) {
        listener.onInitialisationError(new IllegalStateException("The adjoe offerwall is not available in this build"));
    }

    public static Intent getOfferwallIntent(Context context) {
        throw new IllegalStateException("The adjoe SDK is not initialised");
    }

    public static final class Options {
        public Options setUserId(String userId) {
            return this;
        }
    }
}
