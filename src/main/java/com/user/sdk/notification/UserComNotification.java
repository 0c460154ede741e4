/*
 * Parses push data into an immutable notification with an id, numeric type, title, message, link,
 * the raw map and the time it was parsed. A map counts as this SDK's notification only when one of
 * its values equals "user_com_notification"; otherwise create returns null. The Bundle variant
 * converts extras to strings and hands them to the map variant.
 */
package com.user.sdk.notification;

import android.os.Bundle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class UserComNotification {
	public static final String TAG = "UserComNotification";

	// Source-retained lint annotation that limits type values to the five constants below.
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value = {
			TYPE_UNKNOWN,
			TYPE_NOTIFICATION,
			TYPE_SILENT,
			TYPE_BROWSER,
			TYPE_DIALOG,
	})
	public @interface NotificationTypeDef {
	}

	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_LINK = "link";

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_NOTIFICATION = 1;
	public static final int TYPE_SILENT = 2;
	public static final int TYPE_BROWSER = 3;
	public static final int TYPE_DIALOG = 4;

	private final String id;
	private final @NotificationTypeDef int type;
	private final String title;
	private final String message;
	private final String link;
	private final Map<String, String> rawData;
	private final Date date;

	private UserComNotification(String id, @NotificationTypeDef int type, String title, String message, String link, Map<String, String> rawData, Date date) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.message = message;
		this.link = link;
		this.rawData = rawData;
		this.date = date;
	}

	public static UserComNotification create(Map<String, String> dataMap){
		if (!dataMap.containsValue("user_com_notification")) {
			return null;
		} else {
			String id = dataMap.get(KEY_ID);
			String typeStr = dataMap.get(KEY_TYPE);
			// A missing type becomes TYPE_UNKNOWN, and a non-numeric string throws
			// NumberFormatException; for example, "4" gives TYPE_DIALOG.
			int type = typeStr != null ? Integer.parseInt(typeStr) : TYPE_UNKNOWN;

			String title = dataMap.get(KEY_TITLE);
			String message = dataMap.get(KEY_MESSAGE);
			String link = dataMap.get(KEY_LINK);

			// Title and message default to empty, while id and link may stay null; the map itself
			// is stored as rawData, not copied.
			return new UserComNotification(id, type, title != null ? title : "", message != null ? message : "", link, dataMap, new Date());
		}
	}

	public Date getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, String> getRawData() {
		return rawData;
	}

	public String getTitle() {
		return title;
	}

	public @NotificationTypeDef int getType() {
		return type;
	}

	public static UserComNotification create(Bundle bundle){
		if (bundle == null)
			return null;

		Map<String, String> dataMap = new HashMap<>(bundle.size());
		// Null values are dropped and the rest become strings through toString; for example, an
		// integer extra 4 becomes "4".
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if(value != null) {
				dataMap.put(key, value.toString());
			}
		}

		return UserComNotification.create(dataMap);
	}
}
