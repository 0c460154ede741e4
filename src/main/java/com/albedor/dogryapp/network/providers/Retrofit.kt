/*
 * Builds Retrofit instances on an OkHttp client whose interceptors add fixed and per-request
 * headers, check connectivity, turn non-2xx responses and certain response headers into thrown
 * errors, and log headers. OkHttp runs application interceptors in the order they are added, so
 * the logger, added last, sees every header added before it. xUserAgent must be set before the
 * first request.
 */
package com.albedor.dogryapp.network.providers

import com.albedor.dogryapp.App
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.network.ExchangeRepository
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.network.NetworkCall
import com.albedor.dogryapp.network.RegisterRepository
import com.albedor.dogryapp.network.ResetPassRepository
import com.albedor.dogryapp.network.TokenRepository
import com.albedor.dogryapp.network.TrackingRepository
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.network.deviceIdSha
import com.albedor.dogryapp.network.providers.extension.addConverters
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.fromJsonOrNull
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.utills.isAirplaneModeOn
import com.albedor.dogryapp.utills.isConnected
import com.albedor.dogryapp.view.getResourceStringByKeyFromApiError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Read by addHeadersInterceptor on every request; while it is null, each request fails with an
 * Error.
 */
var xUserAgent: String? = null

/**
 * makeRetrofit reads AppPrefs.baseUrl only when it builds, so an instance built earlier keeps the
 * URL it was built with; this calls forceRecreation on the provider and then on each listed
 * repository.
 */
fun forceRetrofitRecreation() {
    RetrofitProvider.forceRecreation()

    ExchangeRepository.forceRecreation()
    HunterRepository.forceRecreation()
    LoginRepository.forceRecreation()
    NetworkCall.forceRecreation()
    RegisterRepository.forceRecreation()
    ResetPassRepository.forceRecreation()
    TokenRepository.forceRecreation()
    TrackingRepository.forceRecreation()
    UserRepository.forceRecreation()
}

fun makeRetrofit(vararg interceptors: Interceptor) = Retrofit.Builder().baseUrl(AppPrefs.baseUrl)
    .client(makeHttpClient(interceptors))
    .addConverters()
    .build()

private fun makeHttpClient(interceptors: Array<out Interceptor>) =
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptors(interceptors)
        .build()

private fun OkHttpClient.Builder.addInterceptors(extraInterceptors: Array<out Interceptor>) = addInterceptor(
    headersInterceptor()
).addInterceptor(
    internetStatusInterceptor()
).addInterceptor(
    parseErrorInterceptor()
).addInterceptor(
    addHeadersInterceptor()
).addInterceptor(
    makeUpdateNeededOrBanInterceptor()
).apply {
    // Caller-supplied interceptors run after the update/ban check and before logging, so any
    // headers they add are logged.
    interceptors().addAll(extraInterceptors)
}.addInterceptor(loggingInterceptor()) // <-- should go last

fun makeDeviceIdInterceptor() = Interceptor { chain ->
    val request = chain.request().newBuilder()
        .addHeader("Albedor-Hunter-Id", deviceIdSha)
        .build()
    chain.proceed(request)
}

/**
 * The token is read from CommonPrefs on each request, so a changed token applies without
 * rebuilding the client.
 */
fun makeAccessTokenProvidingInterceptor() = Interceptor { chain ->
    val accessToken = CommonPrefs.token
    val request = chain.request().newBuilder()
        .addHeader("Authorization", "Bearer $accessToken")
        .build()
    chain.proceed(request)
}

fun addHeadersInterceptor() = Interceptor { chain ->
    val userAgent = xUserAgent ?: throw Error("UserAgent not setten")

    val request = chain.request().newBuilder()
        .addHeader("X-User-Agent", userAgent)
        .addHeader("X-User-Device-System-Lang", Locale.getDefault().language)
        .build()
    chain.proceed(request)
}

/**
 * The check runs on the response. The ban check comes first, so a response with both a foreign
 * package id and an update flag throws BannedAppIDError. The response is closed before each throw.
 */
fun makeUpdateNeededOrBanInterceptor() = Interceptor { chain ->
    val response = chain.proceed(chain.request())

    val softForceUpgradeNeeded = response.headers("Albedor-Update-Required").any { it == "true" }
    val packageId = response.headers("Albedor-Package-Id").firstOrNull()

    if (!packageId.isNullOrBlank() && packageId != "com.albedor.gamekitapp2") {
        response.close()
        throw BannedAppIDError(packageId)
    }
    if (softForceUpgradeNeeded) {
        response.close()
        throw UnsupportedVersionError()
    }
    response
}

fun internetStatusInterceptor() = Interceptor { chain ->
    val request = chain.request()

    // A request that carries Quiet: true skips the check; that header must be on the incoming
    // request.
    val shouldCheckInternetConnection = !request.headers("Quiet").any { it == "true" }
    if (shouldCheckInternetConnection) {
        // we verify if there is an internet connection twice with a 1 sec interval between requests
        // just to mitigate the quick changes of the internet status
        noInternetConnection()?.let { firstReason ->
            Thread.sleep(1_000)
            // This throws only if the second check also fails, and the error carries both reasons
            // and the request URL.
            noInternetConnection()?.let {
                throw NoInternetConnectionError("Reason 1: $firstReason, Reason 2: $it", request.url.toString())
            }
        }
    }
    chain.proceed(request)
}

/**
 * Returns null when online; otherwise it returns a reason such as "Connected: false, Airplane on:
 * true".
 */
private fun noInternetConnection(): String? {
    val context = globalContext
    // an unknown connection state counts as connected
    val isConnected = context.isConnected != false
    val isAirplaneModeOn = context.isAirplaneModeOn
    if (isConnected && !isAirplaneModeOn) return null
    return "Connected: $isConnected, Airplane on: $isAirplaneModeOn"
}

fun loggingInterceptor() = HttpLoggingInterceptor().apply {
    level = HttpLoggingInterceptor.Level.HEADERS
    redactHeader("Authorization")
}

fun headersInterceptor() = Interceptor { chain ->
    val request = chain.request().newBuilder()
        .addHeader("Accept", "application/json")
        .addHeader("Accept-Language", "en")
        .addHeader("Content-Type", "application/json")
        .build()
    chain.proceed(request)
}

fun parseErrorInterceptor() = Interceptor { chain ->
    val response = chain.proceed(chain.request())
    val code = response.code
    // peekBody copies the body without consuming it, so a successful response still reaches the
    // caller with a readable body.
    val raw = response.peekBody(Long.MAX_VALUE).string()
    raw?.let {
        if (code !in 200..299) {
            val error = it.fromJsonOrNull<ErrorResponse>()
            // The API message is looked up as a resource key. A missing result, or one that does
            // not start with a letter, is logged raw to Crashlytics and reported as "Unknown
            // error" with the HTTP code.
            var i18nKey = App.instance.getResourceStringByKeyFromApiError(error?.error?.message)
            if (i18nKey == null || !i18nKey!!.first().isLetter()) {
                FirebaseCrashlytics.getInstance().log("API error message that is not well formatted\r\n$it")
                response.close()
                throw ApiError("Unknown error", code)
            }
            // Each placeholder key is replaced as plain text; for example "Retry in {s}s" with
            // {"{s}": "30"} becomes "Retry in 30s".
            error?.error?.placeholders?.entries?.forEach {
                i18nKey = i18nKey?.replace(it.key, it.value)
            }
            response.close()
            throw ApiError(i18nKey!!, code)
        }
    }
    response
}
