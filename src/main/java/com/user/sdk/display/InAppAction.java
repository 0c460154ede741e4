package com.user.sdk.display;

import android.content.Context;

/**
 * An in-app message waiting to be shown. The button link may be null when the push data lacks it.
 */
public abstract class InAppAction {
    protected final Context context;
    protected final String notificationId;
    protected final String title;
    protected final String message;
    protected final String actionButtonTitle;
    protected final String actionButtonLink;

    public InAppAction(Context context, String id, String title, String message, String buttonTitle, String buttonLink) {
        this.context = context;
        this.notificationId = id;
        this.title = title;
        this.message = message;
        this.actionButtonTitle = buttonTitle;
        this.actionButtonLink = buttonLink;
    }

    public abstract void show();
}
