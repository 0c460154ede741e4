// Stand-in for Google Play services' ConnectionResult: the SUCCESS code and the message of a failed
// connection (the local GoogleApiClient never fails to connect).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
