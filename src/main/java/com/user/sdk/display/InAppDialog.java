/*
 * Opens an in-app message as a dialog by starting InAppActivity with the message's id, texts and
 * button data, all of which come from the fields inherited from InAppAction.
 */
package com.user.sdk.display;

import android.content.Context;
import android.content.Intent;

import com.user.sdk.presentation.InAppActivity;

public class InAppDialog extends InAppAction {

    public InAppDialog(Context context, String id, String title, String message, String buttonTitle, String buttonLink) {
        super(context, id, title, message, buttonTitle, buttonLink);
    }

    @Override
    public void show() {
        Intent intent = InAppActivity.createIntent(
                context,
                notificationId,
                title,
                message,
                actionButtonTitle,
                actionButtonLink
        );
        // The context may not be an activity, and starting an activity from outside an activity
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
