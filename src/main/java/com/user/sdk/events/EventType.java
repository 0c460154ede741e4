/*
 * Maps each kind of event to its relative endpoint; NOTIFICATION and IN_APP hold two format
 * placeholders that RetrofitEventSender fills from the event data.
 */
package com.user.sdk.events;

public enum EventType {
    CUSTOM("api/sdk/v1/event/"), SCREEN("api/sdk/v1/screen_event/"), NOTIFICATION("api/sdk/v1/push-notification/%1$s/%2$s/"),
    IN_APP("api/sdk/v1/in-app-message/%1$s/%2$s/");

    private final String endpoint;

    EventType(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
