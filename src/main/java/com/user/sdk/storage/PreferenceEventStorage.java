/*
 * Keeps everything in one private SharedPreferences file: the customer as JSON under CustomerKey,
 * the user key under UserKey, and each queued event as Gson JSON under its payload timestamp.
 * Every method reopens the file by name and writes through apply, which updates the in-memory
 * values at once and saves to disk in the background. Because queued entries have no key prefix of
 * their own, getQueuedEvents treats every other entry as an event, and clearAll wipes the user key
 * and customer along with the queue.
 */
package com.user.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.user.sdk.customer.Customer;
import com.user.sdk.events.EventPayload;
import com.user.sdk.events.EventType;

import java.util.ArrayList;
import java.util.List;

public class PreferenceEventStorage implements EventStorage {

    private static final String TAG = PreferenceEventStorage.class.getSimpleName();
    private static final String PREFS_NAME = "UserComInternal";
    private static final String CUSTOMER_KEY = "CustomerKey";
    private static final String USER_KEY = "UserKey";
    private final Context context;

    public PreferenceEventStorage(Context context) {
        this.context = context;
    }

    @Override
    public void saveCustomer(Customer customer) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The customer is stored as the JSON of its flattened map, and getCustomer reads that JSON
        // back into a Customer through Gson.
        String customerJSON = new Gson().toJson(customer.toFlat());
        sharedPreferences.edit()
                .putString(CUSTOMER_KEY, customerJSON)
                .apply();
    }

    @Override
    public void queueEvent(EventPayload event, EventType destination) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Queueing a second payload with the same timestamp replaces the first entry.
        sharedPreferences.edit()
                .putString(event.getTimestamp(),
                        new Gson().toJson(new QueuedEvent(event, destination)))
                .apply();
    }

    @Override
    public Customer getCustomer() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing saved, the default {} gives a Customer built from an empty JSON object.
        String storedMap = sharedPreferences.getString(CUSTOMER_KEY, "{}");
        return new Gson().fromJson(storedMap, Customer.class);
    }

    @Override
    public void clearAll() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    @Override
    public List<QueuedEvent> getQueuedEvents() {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<QueuedEvent> queuedEvents = new ArrayList<>();
        for (String key : sp.getAll().keySet()) {
            // every key other than the customer and user keys holds a queued event
            if (!key.contentEquals(CUSTOMER_KEY) && !key.contentEquals(USER_KEY)) {
                try {
                    Log.d(TAG, "retrieveEvents: " + key);
                    QueuedEvent storedEvent = gson.fromJson(sp.getString(key, ""), QueuedEvent.class);
                    queuedEvents.add(storedEvent);
                    Log.d(TAG, "retrieveEvents: " + storedEvent.getDestination());
                } catch (Exception exception) {
                    Log.e(TAG, "retrieveEvents: ", exception);
                }
            }
        }
        return queuedEvents;
    }

    @Override
    public void saveUserKey(String userKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_KEY, userKey).apply();
    }

    @Override
    public void removeEvent(EventPayload event) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same effect as removeEventByKey with the payload's timestamp.
        sp.edit().remove(event.getTimestamp()).apply();
        Log.d(TAG, "deleteQueuedEvent: " + event.getTimestamp());
    }

    @Override
    public void removeEventByKey(String timestamp) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(timestamp).apply();
        Log.d(TAG, "deleteQueuedEvent: " + timestamp);
    }

    @Override
    public String getUserKey() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no user key has been saved.
        return sharedPreferences.getString(USER_KEY, "");
    }
}
