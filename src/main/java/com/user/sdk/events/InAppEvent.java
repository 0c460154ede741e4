/*
 * In-app message event created only through its opened and clicked factories, holding the message
 * id and action under keys that RetrofitEventSender reads back to build the in-app endpoint path.
 */
package com.user.sdk.events;

import java.util.HashMap;
import java.util.Map;

@Event(name = "InAppEvent")
public class InAppEvent implements UserComEvent {
    static final String IN_APP_ID = "in_app_id";
    final static String IN_APP_ACTION = "in_app_action";
    private static final String OPENED = "opened";
    private static final String CLICKED = "clicked";
    private final Map<String, String> data;

    private InAppEvent(String inAppId, String action) {
        data = new HashMap<>();
        data.put(IN_APP_ID, inAppId);
        data.put(IN_APP_ACTION, action);
    }

    public static UserComEvent createClicked(String inAppId) {
        return new InAppEvent(inAppId, CLICKED);
    }

    public static UserComEvent createOpened(String inAppId) {
        return new InAppEvent(inAppId, OPENED);
    }

    @Override
    public Map<String, Object> toFlat() {
        // Returns a fresh copy, so changes to the payload's map leave this event unchanged.
        return new HashMap<>(data);
    }
}
