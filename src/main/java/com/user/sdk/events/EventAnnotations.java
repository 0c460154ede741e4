/*
 * Reads the SDK annotations from a class at runtime to name events and screens and to pick which
 * screen arguments get tracked. Only annotations declared directly on the class are seen, not
 * inherited ones.
 */
package com.user.sdk.events;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

class EventAnnotations {
    static <T extends UserComEvent> String getEventName(T event) {
        Class<? extends UserComEvent> customEventClass = event.getClass();
        for (Annotation annotation : customEventClass.getDeclaredAnnotations()) {
            if (annotation instanceof Event) {
                return ((Event) annotation).name();
            }
        }
        // Without an @Event annotation the class's simple name becomes the event name.
        return event.getClass().getSimpleName();
    }

    static String getScreenName(Class<?> targetClass) {
        for (Annotation annotation : targetClass.getDeclaredAnnotations()) {
            if (annotation instanceof ScreenName) {
                return ((ScreenName) annotation).name();
            }
        }
        return targetClass.getSimpleName();
    }

    static boolean hasTrackArguments(Class<?> targetClass) {
        for (Annotation annotation : targetClass.getDeclaredAnnotations()) {
            if (annotation instanceof TrackArguments) {
                return true;
            }
        }
        return false;
    }

    static Set<String> getTrackArguments(Class<?> targetClass) {
        Set<String> arguments = new HashSet<>();
        for (Annotation annotation : targetClass.getDeclaredAnnotations()) {
            if (annotation instanceof TrackArguments) {
                TrackArguments argAnnotation = (TrackArguments) annotation;
                for (String argument : argAnnotation.arguments()) {
                    // Null entries are skipped.
                    if (argument != null)
                        arguments.add(argument);
                }
            }
        }
        return arguments;
    }
}
