/*
 * Retrofit endpoint that posts one payload as the JSON body to a relative URL chosen per call,
 * with the user key in the X-User-Key header.
 */
package com.user.sdk.events;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface EventApi {
    @POST
    Call<Object> postEvent(@Url String endpoint, @Body EventPayload event,
                           @Header(value = "X-User-Key") String userKey);
}
