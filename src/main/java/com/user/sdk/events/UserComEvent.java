package com.user.sdk.events;

import java.util.Map;

/**
 * An event the tracker can send. The event name comes from its @Event annotation.
 */
public interface UserComEvent {
    /**
     * The event's data, sent as the payload's "data" object.
     */
    Map<String, Object> toFlat();
}
