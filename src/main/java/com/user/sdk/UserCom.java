package com.user.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.user.sdk.customer.Customer;
import com.user.sdk.customer.CustomerApi;
import com.user.sdk.events.DefaultEventTracker;
import com.user.sdk.events.EventTracker;
import com.user.sdk.events.RetrofitEventSender;
import com.user.sdk.events.ScreenTracker;
import com.user.sdk.events.UserComEvent;
import com.user.sdk.network.RetrofitServiceFactory;
import com.user.sdk.network.ServiceFactory;
import com.user.sdk.notification.NotificationHandler;
import com.user.sdk.notification.UserComNotification;
import com.user.sdk.storage.EventStorage;
import com.user.sdk.storage.PreferenceEventStorage;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's entry point. initialize creates the single instance once: it creates the notification
 * channel, builds the API clients for the given key and base URL, and starts tracking every
 * activity's screen events. register then reports the customer and stores the user key the
 * server answers with.
 */
public class UserCom {
    private static final String TAG = UserCom.class.getSimpleName();
    private static final String USER_KEY = "user_key";
    private static UserCom instance = null;

    private final NotificationHandler notificationHandler;
    private final EventStorage storage;
    private final EventTracker tracker;
    private final CustomerApi customerApi;

    private UserCom(Application application, String apiKey, String baseUrl) {
        ServiceFactory serviceFactory = new RetrofitServiceFactory();
        notificationHandler = NotificationHandler.getInstance();
        notificationHandler.createNotificationChannel(application);
        storage = new PreferenceEventStorage(application);
        tracker = new DefaultEventTracker(new RetrofitEventSender(serviceFactory.createEventService(apiKey, baseUrl)), storage);
        customerApi = serviceFactory.createCustomerService(apiKey, baseUrl);
        new ScreenTracker(application, tracker, true);
    }

    /**
     * Later calls return the first instance unchanged, so the screen callbacks are registered
     * once. baseUrl must end in '/'.
     */
    public static UserCom initialize(Application application, String apiKey, String baseUrl) {
        if (instance == null)
            instance = new UserCom(application, apiKey, baseUrl);
        return instance;
    }

    /**
     * Null until initialize is called.
     */
    public static UserCom getInstance() {
        return instance;
    }

    /**
     * Returns false, and does nothing, for a message that is not the SDK's own. Its own messages
     * go to the NotificationHandler, which shows them or ignores them by type and app state.
     */
    public boolean onNotification(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (UserComNotification.create(data) == null)
            return false;
        notificationHandler.handleMessage(context, data);
        return true;
    }

    public void track(UserComEvent event) {
        tracker.track(event);
    }

    /**
     * Sends the customer with the stored user key. On success the key from the answer is stored
     * and used for every event from then on, the customer is stored, and the events queued after
     * failed sends are sent again. The callback runs on Retrofit's callback thread.
     */
    public void register(Customer customer, ResultCallback callback) {
        customerApi.registerCustomer(customer, storage.getUserKey()).enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> body = response.body();
                if (response.isSuccessful() && body != null) {
                    String userKey = body.get(USER_KEY);
                    storage.saveUserKey(userKey);
                    storage.saveCustomer(customer);
                    tracker.setUserKey(userKey);
                    tracker.sendStoredEvents();
                    callback.onResult(true);
                } else {
                    Log.d(TAG, "register: " + response.code());
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Log.d(TAG, "register: ", t);
                callback.onResult(false);
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
