/*
 * Takes a snapshot of device and SDK details once, at construction, and flattens it into a map
 * keyed by JSON field names. The map is sent as a DeviceInformation event together with the given
 * fcm key.
 */
package com.user.sdk.events.predefined;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.user.sdk.events.Event;
import com.user.sdk.events.UserComEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@Event(name = "DeviceInformation")
public class DeviceInformationEvent implements UserComEvent {
    @SerializedName("lib_version")
    private final String libVersion = "1.1.0";
    @SerializedName("os_type")
    private final String osType = "Android";
    @SerializedName("version")
    private final String osVersion;
    @SerializedName("sdk")
    private final int sdkVersion;
    @SerializedName("device")
    private final String device;
    @SerializedName("model")
    private final String model;
    @SerializedName("manufacturer")
    private final String manufacturer;
    @SerializedName("is_root")
    private final boolean isRoot;
    @SerializedName("fcm_key")
    private final String fcmKey;

    public DeviceInformationEvent(String fcmKey) {
        // Kernel version from the os.version property, followed by the build's incremental number
        // in parentheses.
        this.osVersion = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.device = Build.DEVICE;
        this.model = Build.MODEL + " (" + Build.PRODUCT + ")";
        this.manufacturer = Build.MANUFACTURER;
        this.isRoot = RootDetector.isRooted();
        this.fcmKey = fcmKey;
    }

    @Override
    public Map<String, Object> toFlat() {
        Map<String, Object> out = new HashMap<>();
        // Every declared field is keyed by its serialized name
        for (Field field : DeviceInformationEvent.class.getDeclaredFields())
            try {
                out.put(field.getAnnotation(SerializedName.class).value(), field.get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        return out;
    }
}
