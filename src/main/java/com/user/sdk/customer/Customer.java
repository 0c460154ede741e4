package com.user.sdk.customer;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The app user as the SDK reports it: for now only the user's language. It is sent as the body of
 * the customer request and stored as its flat map, whose keys are the serialized field names, so
 * Gson reads the stored map back into a Customer.
 */
public class Customer {
    @SerializedName("language")
    private final String language;

    public Customer(String language) {
        this.language = language;
    }

    public Map<String, Object> toFlat() {
        Map<String, Object> out = new HashMap<>();
        out.put("language", language);
        return out;
    }
}
