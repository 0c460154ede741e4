// Stand-in for Firebase Cloud Messaging: a push message with its data map and, when a title or
// body is given, its notification part. Built with the public constructor, as no server sends one.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
