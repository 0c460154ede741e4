/*
 * Base for predefined events that need an Android Context, which subclasses read through the
 * protected field.
 */
package com.user.sdk.events.predefined;

import android.content.Context;

import com.user.sdk.events.UserComEvent;

@SuppressWarnings("WeakerAccess")
abstract class ContextEvent implements UserComEvent {
    protected final Context context;

    ContextEvent(Context context) {
        this.context = context;
    }
}
