package com.user.sdk.events;

public interface EventTracker {
    /**
     * Sends a new event to the endpoint matching its type.
     */
    void track(UserComEvent event);

    void setUserKey(String userKey);

    /**
     * Resends every queued event. Each one is removed only after a 200 or 201.
     */
    void sendStoredEvents();
}
