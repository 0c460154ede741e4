/*
 * Posts a system notification for a push message. The small icon and accent color come from the
 * app's manifest meta-data, with this SDK's keys tried before the Firebase Messaging keys. Tapping
 * the notification relaunches the app's launcher activity with the push data as extras. show draws
 * one random id that is both the notification id and the PendingIntent request code.
 */
package com.user.sdk.display;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.user.sdk.R;
import com.user.sdk.notification.NotificationHandler;

import java.util.Map;
import java.util.Random;

public class PushNotificationBuilder {
    private static final String LOG_TAG = PushNotificationBuilder.class.getSimpleName();

    private static final String FCM_PACKAGE = "com.google.firebase.messaging";
    private static final String APP_PACKAGE = "com.user.sdk";
    private static final String ICON_META_KEY = "default_notification_icon";
    private static final String COLOR_META_KEY = "default_notification_color";

    private final Context context;
    private final String notificationId;
    private final String title;
    private final String message;
    private final Map<String, String> data;

    public PushNotificationBuilder(Context context, String id, String title, String message, Map<String, String> data) {
        this.context = context;
        this.notificationId = id;
        this.title = title;
        this.message = message;
        this.data = data;
    }

    /**
     * Second and third steps of the icon chain: the Firebase Messaging icon key, then the bundled
     * fallback drawable.
     */
    private int getDefaultIcon(Context context) {
        return readMetaDataInt(context, FCM_PACKAGE + "." + ICON_META_KEY, R.drawable.user_com_ic_notification_fallback);
    }

    /**
     * Tries this SDK's color key, then the Firebase Messaging color key, and resolves the resource
     * id it finds to a color int against the current theme; null means the notification gets no
     * color.
     */
    private Integer getDefaultColor(Context context) {
        Integer value = readMetaDataInt(context, APP_PACKAGE + "." + COLOR_META_KEY, getFallbackColor(context));
        if (value != null)
            return ResourcesCompat.getColor(context.getResources(), value, context.getTheme());
        return null;
    }

    /**
     * The SDK icon key wins; for example, when only the Firebase key is present, that drawable id
     * is used.
     */
    private int getIconResource(Context context) {
        return readMetaDataInt(context, APP_PACKAGE + "." + ICON_META_KEY, getDefaultIcon(context));
    }

	public void show() {
		// Also used as the content intent's request code, so distinct ids keep one notification's
		// PendingIntent extras from being replaced by another's under FLAG_UPDATE_CURRENT.
		int id = new Random().nextInt();
		// From API 26 on, a post to a channel that was never created is not shown.
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NotificationHandler.CHANNEL_ID)
				.setSmallIcon(getIconResource(context))
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(createContentIntent(context, id))
				.setAutoCancel(true);

		Integer color = getDefaultColor(context);
		if (color != null)
			notification.setColor(color);

		NotificationManagerCompat.from(context).notify(id, notification.build());
	}

	private PendingIntent createContentIntent(Context context, int id) {
		PackageManager packageManager = context.getPackageManager();
		// Null when the package has no launcher activity; no content intent is then set, and
		// tapping the notification does not open the app.
		Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.putExtras(toBundle(data));
			return PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return null;
	}

	private Bundle toBundle(Map<String, String> data) {
		// Each entry becomes a string extra under the same key.
		Bundle bundle = new Bundle(data.size());
		for (Map.Entry<String, String> entry : data.entrySet())
			bundle.putString(entry.getKey(), entry.getValue());
		return bundle;
	}

    private Integer getFallbackColor(Context context) {
        return readMetaDataInt(context, FCM_PACKAGE + "." + COLOR_META_KEY, null);
    }

    private Integer readMetaDataInt(Context context, String key, Integer defaultValue) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // -1 marks a missing key, so a stored value of -1 is also treated as absent.
            int value = applicationInfo.metaData.getInt(key, -1);
            if (value != -1)
                return value;
            Log.d(LOG_TAG, "Failed to load meta-data, No mapping found for " + key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.w(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return defaultValue;
    }
}
