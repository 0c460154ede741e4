/*
 * Snapshot of one event as sent to the server and kept in the queue: the flattened data, the event
 * name from EventAnnotations and a UTC millisecond timestamp that also serves as its storage key.
 * Gson writes the three instance fields under the names data, event and timestamp; the static
 * fields are not serialized.
 */
package com.user.sdk.events;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EventPayload {

    public static final String TAG = EventPayload.class.getSimpleName();
    @SerializedName("data")
    private final Map<String, Object> data;
    @SerializedName("event")
    private final String eventName;
    @SerializedName("timestamp")
    private final String timestamp;
    private static long lastTime;

    EventPayload(UserComEvent event) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Milliseconds, one later than the last payload's at least, so each queued event keeps
        // its own key.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(tz);
        this.data = event.toFlat();
        this.eventName = EventAnnotations.getEventName(event);
        this.timestamp = df.format(new Date(nextTime()));
    }

    private static synchronized long nextTime() {
        // Example: two payloads built in the same millisecond 1000 get 1000 and 1001; the counter
        // lives only in memory.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    Map<String, Object> getData() {
        return data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "EventPayload{" +
                "data=" + data +
                ", eventName='" + eventName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
