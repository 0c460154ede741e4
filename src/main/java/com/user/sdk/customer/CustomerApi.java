package com.user.sdk.customer;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CustomerApi {
    /**
     * Creates the customer, or updates the one the user key names; an empty key asks for a new
     * one. The answer carries the customer's user key under "user_key".
     */
    @POST("api/sdk/v1/customer/")
    Call<Map<String, String>> registerCustomer(@Body Customer customer,
                                               @Header(value = "X-User-Key") String userKey);
}
