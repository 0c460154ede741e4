/*
 * Keeps a parsed push's id, title, message and raw data until show, which passes them with the
 * context to PushNotificationBuilder to post the system notification.
 */
package com.user.sdk.notification;

import android.content.Context;

import com.user.sdk.display.PushNotificationBuilder;

import java.util.Map;

class PushNotificationRouter {
    private final String id;
    private final String title;
    private final String message;
    private final Map<String, String> data;

    PushNotificationRouter(String id, String title, String message, Map<String, String> data) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.data = data;
    }

    void show(Context context) {
        new PushNotificationBuilder(
                context,
                id,
                title,
                message,
                data
        ).show();
    }
}
