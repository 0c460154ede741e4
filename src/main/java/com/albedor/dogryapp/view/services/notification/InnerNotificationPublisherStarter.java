/*
 * Builds the Intent that starts InnerNotificationPublisher with a text extra, and fill copies that
 * text onto the service when the Intent arrives.
 */
package com.albedor.dogryapp.view.services.notification;

import android.content.Context;
import android.content.Intent;

public final class InnerNotificationPublisherStarter {
    private static final String TEXT_KEY = "com.albedor.dogryapp.view.services.notification.textStarterKey";

    public static void fill(InnerNotificationPublisher service, Intent intent) {
        // A null Intent, or one without the extra, leaves the service's text unchanged.
        if(intent == null)
            return;
        if(intent.hasExtra(TEXT_KEY))
            service.setText(intent.getStringExtra(TEXT_KEY));
    }

    public static Intent getIntent(Context context, String text) {
        Intent intent = new Intent(context, InnerNotificationPublisher.class);
        intent.putExtra(TEXT_KEY, text);
        return intent;
    }
}
