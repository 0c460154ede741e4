/*
 * Sends a payload to the endpoint of its EventType and reports the resulting status code through
 * ResultCallback.
 */
package com.user.sdk.events;

public interface EventSender {
    void setUserKey(String userKey);

    void sendEvent(EventPayload event, EventType destination, ResultCallback callback);

    interface ResultCallback {
        void onResult(int resultCode);
    }
}
