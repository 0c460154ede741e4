package com.user.sdk.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to add targeted arguments to some activity or fragment
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackArguments {
    /**
     * This marker is compared as a plain string. If it appears anywhere in arguments(), every
     * Bundle entry is copied and the other names are ignored.
     */
    String TRACK_ALL_ARGUMENTS = "USER.COM_TRACK_ALL_ARGUMENTS";

    /**
     * The arguments that will be included in the screen tracking event. In case of [TRACK_ALL_ARGUMENTS] all
     * arguments will be added
     */
    String[] arguments() default {TRACK_ALL_ARGUMENTS};
}
