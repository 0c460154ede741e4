/*
 * Delivers payloads over Retrofit and turns every outcome into a status code for the caller's
 * ResultCallback. The endpoint comes from the EventType, with the notification and in-app
 * templates filled from the payload data; the current user key goes in the header of each request.
 */
package com.user.sdk.events;

import android.util.Log;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RetrofitEventSender implements EventSender {

    private static final String TAG = RetrofitEventSender.class.getSimpleName();
    private final EventApi api;
    private String userKey;

    public RetrofitEventSender(EventApi api) {
        userKey = "";
        this.api = api;
    }

    static String formatNotificationEndpoint(String format, Map<String, Object> data) {
        // Example: delivery id 42 and action clicked turn the template into
        // api/sdk/v1/push-notification/42/clicked/; a missing key formats as null.
        return String.format(format, data.get(NotificationEvent.PUSH_NOTIFICATION_DELIVERY_ID),
                data.get(NotificationEvent.NOTIFICATION_ACTION));
    }

    @Override
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    static String formatInAppEndpoint(String format, Map<String, Object> data) {
        return String.format(format, data.get(InAppEvent.IN_APP_ID),
                data.get(InAppEvent.IN_APP_ACTION));
    }

    @Override
    public void sendEvent(EventPayload payload, EventType eventType, final ResultCallback callback) {
        String endpoint = eventType.getEndpoint();
        // notification and in-app endpoints take their ids from the event data
        switch (eventType) {
            case NOTIFICATION:
                endpoint = formatNotificationEndpoint(endpoint, payload.getData());
                break;
            case IN_APP:
                endpoint = formatInAppEndpoint(endpoint, payload.getData());
                break;
        }
        api.postEvent(endpoint, payload, userKey).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // Any HTTP response, success or error, reports its real code, so
                // DefaultEventTracker alone decides what counts as delivered.
                callback.onResult(response.code());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.d(TAG, "onFailure: ", t);
                if (t instanceof HttpException) {
                    callback.onResult(((HttpException) t).code());
                } else {
                    // Failures without an HTTP code, such as network errors, report 500 so the
                    // caller treats them as undelivered.
                    callback.onResult(500);
                }
            }
        });
    }
}
