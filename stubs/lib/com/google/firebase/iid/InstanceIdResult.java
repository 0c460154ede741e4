// Stand-in for Firebase Instance ID: the result of FirebaseInstanceId.getInstanceId(), carrying
// the locally made token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
