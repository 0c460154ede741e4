/*
 * Entry point for incoming push data maps: it parses each map into a UserComNotification and
 * routes it by type and by whether the app is visible. Plain notifications go to the system tray
 * only while the app is not in the foreground, dialogs are shown only while it is, and other types
 * are dropped. On API 26 and later, the channel from createNotificationChannel must exist before
 * any push is posted. One instance is kept in a static field.
 */
package com.user.sdk.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.user.sdk.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NotificationHandler {
    /**
     * PushNotificationBuilder posts to this same channel id.
     */
    public static final String CHANNEL_ID = "userComNotificationChannel";

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ACTION_BUTTON_TITLE = "action_button_title";
    private static final String KEY_ACTION_BUTTON_LINK = "action_button_link";
    private static final String TAG = NotificationHandler.class.getSimpleName();
    private static NotificationHandler instance = null;

    private NotificationHandler() {
        Log.d(TAG, "NotificationHandler: new instance");
        // getInstance relies on this assignment to reuse the first instance.
        instance = this;
    }

    public static NotificationHandler getInstance() {
        return instance == null
                ? new NotificationHandler()
                : instance;
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        // A null process list is treated as background.
        if (runningAppProcesses == null)
            return false;

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Foreground means a process named exactly like the package, with foreground
            // importance; a process with a suffix such as ":remote" does not match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)
                    ) {
                return true;
            }
        }
        return false;
    }

    public void handleMessage(Context context, Map<String, String> dataMap) {
        // Throws NullPointerException when no value in the map is "user_com_notification", because
        // create returns null then.
        UserComNotification notification = Objects.requireNonNull(UserComNotification.create(dataMap));
        Log.d(TAG, "addMessage: notification type: " + notification.getType());

        switch (notification.getType()) {
            case UserComNotification.TYPE_NOTIFICATION:
                if (!isAppInForeground(context)) {
                    showPushNotification(context, notification, dataMap);
                }
                break;
            case UserComNotification.TYPE_DIALOG:
                if (isAppInForeground(context)) {
                    showDialogNotification(context, notification.getId(), dataMap);
                }
                break;
        }
    }

    private void showPushNotification(Context context, UserComNotification notification, Map<String, String> data) {
        new PushNotificationRouter(
                notification.getId(),
                notification.getTitle(),
                notification.getMessage(),
                data
        ).show(context);
    }

    private void showDialogNotification(Context context, String id, Map<String, String> data) {
        // Dialog texts come from the raw map, not from the parsed notification, so a missing title
        // stays null here instead of empty.
        new DialogNotificationTask(
                id,
                DialogNotificationTask.DisplayType.DIALOG,
                data.get(KEY_TITLE),
                data.get(KEY_MESSAGE),
                data.get(KEY_ACTION_BUTTON_TITLE),
                data.get(KEY_ACTION_BUTTON_LINK)
        ).show(context);
    }

    public void createNotificationChannel(Context context) {
        // Channels exist only from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.user_com_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
