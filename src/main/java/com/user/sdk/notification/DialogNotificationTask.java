/*
 * Holds the text and button data of a dialog-style push and shows it. show picks an in-app action
 * for the display type and posts it to the main thread, where the action starts its screen.
 */
package com.user.sdk.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.user.sdk.display.InAppAction;
import com.user.sdk.display.InAppDialog;

class DialogNotificationTask {
    enum DisplayType { DIALOG }

    private final String notificationId;
    private final DisplayType type;
    private final String title;
    private final String message;
    private final String actionButtonTitle;
    private final String actionButtonLink;

    DialogNotificationTask(String id, DisplayType type, String title, String message, String buttonTitle, String buttonLink) {
        this.notificationId = id;
        this.type = type;
        this.title = title;
        this.message = message;
        this.actionButtonTitle = buttonTitle;
        this.actionButtonLink = buttonLink;
    }

    void show(Context context) {
        // DIALOG is the only enum value, so action is an InAppDialog; any other type would give
        // null, which showDialog ignores.
        InAppAction action = type == DisplayType.DIALOG
                ? new InAppDialog(
                        context,
                        notificationId,
                        title,
                        message,
                        actionButtonTitle,
                        actionButtonLink
                )
                : null;

        // Posting to the main looper runs the action on the UI thread, whatever thread called
        // show.
        new Handler(Looper.getMainLooper())
                .post(() -> showDialog(action));
    }

    private static void showDialog(InAppAction action) {
        if (action != null) {
            action.show();
        }
    }
}
