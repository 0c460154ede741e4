/*
 * Routes each tracked event to the sender and keeps failed deliveries in storage for a later
 * retry. track picks an EventType from the event's class, wraps the event in an EventPayload and
 * sends it; any status other than 200 or 201 queues the payload under its timestamp.
 * sendStoredEvents resends every queued payload and deletes it by that timestamp once the server
 * answers 200 or 201, so an event that fails again simply stays queued.
 */
package com.user.sdk.events;

import com.user.sdk.storage.EventStorage;
import com.user.sdk.storage.QueuedEvent;

public class DefaultEventTracker implements EventTracker {

    public static final String TAG = DefaultEventTracker.class.getSimpleName();
    final EventSender sender;
    final EventStorage storage;

    public DefaultEventTracker(EventSender sender, EventStorage storage) {
        this.sender = sender;
        this.storage = storage;
        // The stored user key reaches the sender at once, so requests sent before any setUserKey
        // call still carry it.
        this.sender.setUserKey(this.storage.getUserKey());
    }

    @Override
    public void track(UserComEvent event) {
        final EventType eventType;
        if (event instanceof ScreenEvent) {
            eventType = EventType.SCREEN;
        } else if (event instanceof NotificationEvent) {
            eventType = EventType.NOTIFICATION;
        } else if (event instanceof InAppEvent) {
            eventType = EventType.IN_APP;
        } else {
            eventType = EventType.CUSTOM;
        }
        EventPayload eventPayload = new EventPayload(event);
        //send event
        sendWithCallback(eventPayload, eventType, statusCode -> queueOnFailure(eventPayload, eventType, statusCode));
    }

    @Override
    public void setUserKey(String userKey) {
        this.sender.setUserKey(userKey);
    }

    private void queueOnFailure(EventPayload event, EventType destination, int statusCode) {
        // Example: 500 queues the payload; 204 queues it too, since only 200 and 201 count as
        // delivered.
        if (statusCode != 201 && statusCode != 200) {
            storage.queueEvent(event, destination);
        }
    }

    private void sendWithCallback(EventPayload eventPayload, EventType destination, EventSender.ResultCallback resultCallback) {
        sender.sendEvent(eventPayload, destination, resultCallback);
    }

    @Override
    public void sendStoredEvents() {
        for (QueuedEvent storedEvent : storage.getQueuedEvents()) {
            EventPayload event = storedEvent.getEvent();
            sendWithCallback(event, storedEvent.getDestination(), (statusCode) -> removeOnSuccess(event, statusCode));
        }
    }

    private void removeOnSuccess(EventPayload event, int statusCode) {
        if (statusCode == 200 || statusCode == 201) {
            storage.removeEventByKey(event.getTimestamp());
        }
    }
}
