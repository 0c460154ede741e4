/*
 * Builds Retrofit clients for the event and customer APIs. Each create call makes a new
 * OkHttpClient with 10-second connect, read and write timeouts. It adds an interceptor that puts
 * the token and a JSON content type on every request, then the one logging interceptor that all
 * clients from this factory share. Application interceptors run in the order they are added, so
 * the logger sees the signed request, with the Authorization value redacted.
 */
package com.user.sdk.network;

import android.util.Log;

import com.user.sdk.customer.CustomerApi;
import com.user.sdk.events.EventApi;

import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceFactory implements ServiceFactory {
    private static final String LOG_TAG = RetrofitServiceFactory.class.getSimpleName();
    /**
     * Logs full headers and bodies at debug level through Android's log.
     */
    private final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(RetrofitServiceFactory::logMessage);

    public RetrofitServiceFactory() {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the token out of the logged headers, even at BODY level.
        loggingInterceptor.redactHeader("Authorization");
    }

    private static void logMessage(String message) {
        Log.d(LOG_TAG, "log: " + message);
    }

    @Override
    public EventApi createEventService(String token, String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        builder.addInterceptor(createEventInterceptor(token));

        // Retrofit requires a base URL with path segments to end in a slash; otherwise build
        // throws.
        return createRetrofit(builder, baseUrl).create(EventApi.class);
    }

    @Override
    public CustomerApi createCustomerService(String token, String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        builder.addInterceptor(createCustomerInterceptor(token));

        return createRetrofit(builder, baseUrl).create(CustomerApi.class);
    }

    private static Interceptor createCustomerInterceptor(String token) {
        return chain -> applyCustomerAuth(token, chain);
    }

    private static Interceptor createEventInterceptor(String token) {
        return chain -> applyEventAuth(token, chain);
    }

    /**
     * Lets the IOException from proceed pass through without a checked declaration.
     */
    @SneakyThrows
    private static Response applyCustomerAuth(String token, Interceptor.Chain chain) {
        Request origin = chain.request();
        // header replaces any value already set under that name, so callers cannot override these
        // two; the method and body carry over unchanged.
        Request signed = origin.newBuilder()
                .header("Content-Type", "application/json")
                .header("Authorization", "Token " + token)
                .method(origin.method(), origin.body())
                .build();

        return chain.proceed(signed);
    }

    @SneakyThrows
    private static Response applyEventAuth(String token, Interceptor.Chain chain) {
        Request origin = chain.request();
        Request signed = origin.newBuilder()
                .header("Content-Type", "application/json")
                .header("Authorization", "Token " + token)
                .method(origin.method(), origin.body())
                .build();

        return chain.proceed(signed);
    }

    private Retrofit createRetrofit(OkHttpClient.Builder builder, String baseUrl) {
        builder.addInterceptor(loggingInterceptor);
        // Gson converts request and response bodies to and from JSON.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }
}
