/*
 * Creates the event and customer API clients, each bound to an auth token and a base URL.
 */
package com.user.sdk.network;

import com.user.sdk.customer.CustomerApi;
import com.user.sdk.events.EventApi;

public interface ServiceFactory {
    EventApi createEventService(String token, String baseUrl);

    CustomerApi createCustomerService(String token, String baseUrl);
}
