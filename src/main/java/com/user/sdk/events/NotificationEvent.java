/*
 * Push notification click event carrying the delivery id and action under the keys
 * RetrofitEventSender uses to fill the notification endpoint; the @Event name, not the class name,
 * becomes the payload's event name.
 */
package com.user.sdk.events;

import java.util.HashMap;
import java.util.Map;

@Event(name = "NotificationEvent")
public class NotificationEvent implements UserComEvent {
    private static final String CLICKED = "clicked";

    final static String NOTIFICATION_ACTION = "notification_action";
    static final String PUSH_NOTIFICATION_DELIVERY_ID = "push_notification_delivery_id";
    private final Map<String, String> data;

    private NotificationEvent(String pushNotificationDeliveryId, String notificationAction) {
        data = new HashMap<>();
        data.put(NOTIFICATION_ACTION, notificationAction);
        data.put(PUSH_NOTIFICATION_DELIVERY_ID, pushNotificationDeliveryId);
    }

    public static UserComEvent createClicked(String pushNotificationDeliveryId) {
        return new NotificationEvent(pushNotificationDeliveryId, CLICKED);
    }

    @Override
    public Map<String, Object> toFlat() {
        // A new map on each call, so the payload owns its own copy of the data.
        return new HashMap<>(data);
    }
}
