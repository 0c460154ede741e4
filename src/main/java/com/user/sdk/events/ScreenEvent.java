/*
 * Builds screen events for activities and fragments, each holding the screen name from
 * EventAnnotations and the lifecycle step created, started or stopped. Only started events also
 * carry values from the screen's arguments, the intent extras for an activity or the fragment's
 * arguments, filtered by the class's @TrackArguments annotation. ScreenTracker calls these
 * factories from lifecycle callbacks.
 */
package com.user.sdk.events;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Event(name = "ScreenEvent")
class ScreenEvent implements UserComEvent {
    private static final String TAG = ScreenEvent.class.getName();
    private final Map<String, String> data;

    private ScreenEvent(String screenName, String event) {
        data = new HashMap<>();
        data.put("screen_name", screenName);
        data.put("event", event);
    }

    private ScreenEvent mergeData(Map<String, String> mapData) {
        // Merged argument values overwrite existing keys, so an argument named screen_name or
        // event replaces those entries.
        data.putAll(mapData);
        return this;
    }

    static UserComEvent activityStarted(Activity activity) {
        // getExtras may return null when the intent has no extras; the copy helpers then add
        // nothing.
        return createStartedEvent(activity.getClass(), activity.getIntent().getExtras());
    }

    static UserComEvent activityStopped(Activity activity) {
        return new ScreenEvent(EventAnnotations.getScreenName(activity.getClass()), "stopped");
    }

    @Override
    public Map<String, Object> toFlat() {
        return new HashMap<>(data);
    }

    static UserComEvent activityCreated(Activity activity) {
        return new ScreenEvent(EventAnnotations.getScreenName(activity.getClass()), "created");
    }

    static UserComEvent fragmentStarted(Fragment fragment) {
        return createStartedEvent(fragment.getClass(), fragment.getArguments());
    }

    static UserComEvent fragmentStopped(Fragment fragment) {
        return new ScreenEvent(EventAnnotations.getScreenName(fragment.getClass()), "stopped");
    }

    static UserComEvent fragmentCreated(Fragment fragment) {
        return new ScreenEvent(EventAnnotations.getScreenName(fragment.getClass()), "created");
    }

    /**
     * Example: a class annotated with arguments {"id"} whose bundle maps id to 7 yields
     * screen_name, event started and id 7; without the annotation no arguments are copied.
     */
    private static UserComEvent createStartedEvent(Class<?> targetClass, Bundle targetArguments) {
        HashMap<String, String> eventData = new HashMap<>();
        if (EventAnnotations.hasTrackArguments(targetClass)) {
            Set<String> arguments = EventAnnotations.getTrackArguments(targetClass);
            if (arguments.contains(TrackArguments.TRACK_ALL_ARGUMENTS)) {
                copyAllArguments(targetArguments, eventData);
            } else {
                copyArguments(targetArguments, eventData, arguments);
            }
        }
        return new ScreenEvent(EventAnnotations.getScreenName(targetClass), "started").mergeData(eventData);
    }

    private static void copyAllArguments(Bundle targetArguments, HashMap<String, String> eventData) {
        if (targetArguments != null && targetArguments.keySet() != null) {
            for (String key : targetArguments.keySet()) {
                Object value = targetArguments.get(key);
                Log.d(TAG, "addAll: " + key + ": " + value);
                // Every value is stored as its toString text and a null value as an empty string;
                // a null bundle copies nothing.
                eventData.put(key, value != null ? value.toString() : "");
            }
        }
    }

    private static void copyArguments(Bundle targetArguments, HashMap<String, String> eventData, Set<String> arguments) {
        if (targetArguments != null && targetArguments.keySet() != null) {
            for (String key : arguments) {
                // Each listed name is copied even when the bundle lacks it, giving an empty string
                // for that key.
                Object value = targetArguments.get(key);
                Log.d(TAG, "addContaining: " + key + ": " + value);
                eventData.put(key, value != null ? value.toString() : "");
            }
        }
    }
}
