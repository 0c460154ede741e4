/*
 * Persistence for the user key, the customer and the queue of undelivered payloads; queued events
 * are keyed by their payload timestamp, which removeEventByKey takes directly and removeEvent
 * reads from the payload.
 */
package com.user.sdk.storage;

import com.user.sdk.customer.Customer;
import com.user.sdk.events.EventPayload;
import com.user.sdk.events.EventType;

import java.util.List;

public interface EventStorage {
    String getUserKey();

    void saveCustomer(Customer customer);

    void removeEventByKey(String timestamp);

    void removeEvent(EventPayload event);

    void queueEvent(EventPayload event, EventType destination);

    Customer getCustomer();

    void saveUserKey(String userKey);

    void clearAll();

    List<QueuedEvent> getQueuedEvents();
}
