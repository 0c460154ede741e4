/*
 * Pairs a payload with the endpoint type it was meant for; this pair is what Gson stores for each
 * queued event.
 */
package com.user.sdk.storage;

import com.user.sdk.events.EventPayload;
import com.user.sdk.events.EventType;

public class QueuedEvent {
    private final EventPayload event;
    private final EventType destination;

    public QueuedEvent(EventPayload event, EventType destination) {
        this.event = event;
        this.destination = destination;
    }

    public EventPayload getEvent() {
        return event;
    }

    public EventType getDestination() {
        // A stored entry without a destination falls back to CUSTOM.
        return destination == null ? EventType.CUSTOM : destination;
    }
}
