/*
 * Sets up app-wide services once per process in onCreate, and skips all of it in the adjoe
 * process. It fills the shared globalContext and globalGson before PreferenceHolder gets its Gson
 * serializer, so stored DateTime and LocalDate values use the same converters as the rest of the
 * app. RxJava errors and uncaught exceptions are shown on the main thread, and remote config is
 * fetched in the background. The users SDK starts separately through initializeUsersSDK, which
 * puts its result in isUsersInitialized, isUsersInitializationFailed and onInitFlow for callers to
 * read or await.
 */
package com.albedor.dogryapp

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.albedor.dogryapp.jodatime.DateConverter
import com.albedor.dogryapp.jodatime.DateTimeConverter
import com.albedor.dogryapp.jodatime.formatDayPattern
import com.albedor.dogryapp.jodatime.formatDayTimePattern
import com.albedor.dogryapp.network.providers.xUserAgent
import com.albedor.dogryapp.utills.BuildConfigHelper
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.utills.globalGson
import com.albedor.dogryapp.utills.secret
import com.albedor.dogryapp.view.logOrSendError
import com.albedor.dogryapp.view.showAndLogError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.GsonBuilder
import com.marcinmoskala.kotlinpreferences.PreferenceHolder
import com.marcinmoskala.kotlinpreferences.gson.GsonSerializer
import com.user.sdk.UserCom
import com.user.sdk.customer.Customer
import com.uxcam.UXCam
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.channels.Channel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // The adjoe SDK runs in its own process, which needs no app initialization
        if (getCurrentProcessName() == "$packageName:adjoe") return

        // instance is assigned only here, so reading App.instance in the adjoe process, or before
        // onCreate runs, throws because the lateinit property is still unset.
        instance = this
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        globalContext = applicationContext
        // serializeNulls writes null fields as explicit JSON nulls, and the two adapters format
        // DateTime and LocalDate with the shared day-time and day patterns.
        globalGson = GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(DateTime::class.java, DateTimeConverter(formatDayTimePattern))
            .registerTypeAdapter(LocalDate::class.java, DateConverter(formatDayPattern))
            .create()
        PreferenceHolder.setContext(applicationContext)
        // Must come after globalGson is built, because the serializer wraps that instance.
        PreferenceHolder.setSerializer(GsonSerializer(globalGson))

        // Crash reports are collected only when the build is not a debug build.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!BuildConfigHelper.isDebugBuild())
        RxJavaPlugins.setErrorHandler {
            // showAndLogError always runs on the main thread: on any other thread it is posted to
            // a main-looper Handler, so it runs after this handler has returned.
            if (Looper.myLooper() == Looper.getMainLooper())
                globalContext.showAndLogError(it)
            else
                Handler(Looper.getMainLooper()).post { globalContext.showAndLogError(it) }
        }

        // The handler set before (crash reporting, ending the process) still gets the crash.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Uses the same main-thread dispatch as the RxJava error handler above.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (Looper.myLooper() == Looper.getMainLooper())
                globalContext.showAndLogError(throwable)
            else
                Handler(Looper.getMainLooper()).post { globalContext.showAndLogError(throwable) }
            previousHandler?.uncaughtException(thread, throwable)
        }

        xUserAgent = "hunter-android-${BuildConfig.VERSION_NAME}"
        secret = "CHECKSUM_SECRET_PLACEHOLDER"
        Analytics.setUp(this)

        // From here on, Joda-Time values created without an explicit zone use UTC, whatever the
        // device's zone is.
        DateTimeZone.setDefault(DateTimeZone.UTC)

        RxJavaPlugins.setErrorHandler(::logOrSendError)

        UXCam.startWithKey("UXCAM_APP_KEY_PLACEHOLDER")

        val configSettings: FirebaseRemoteConfigSettings = remoteConfigSettings {
            // With this interval, fetchAndActivate contacts the server at most once an hour and
            // serves cached values in between.
            minimumFetchIntervalInSeconds = 60L * 60L
        }
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(configSettings)
        // These defaults apply until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // The result is not awaited, so early reads can still see the defaults or values activated
        // earlier.
        remoteConfig.fetchAndActivate()
    }

    /**
     * Returns the running process's name: getProcessName on API 28 and later, otherwise a
     * reflective call on ActivityThread. If reflection throws, it returns "PID" plus the process
     * id, for example "PID1234", which does not match the adjoe name, so onCreate goes on with
     * initialization.
     */
    private fun getCurrentProcessName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getProcessName()
        else {
            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                val processNameMethod = activityThread.getDeclaredMethod(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) "currentProcessName" else "currentPackageName"
                )
                // The method is static, so it is invoked with a null receiver.
                processNameMethod.invoke(null) as String
            } catch (e: Exception) {
                "PID" + Process.myPid()
            }
        }
    }

    /**
     * Called each time the user is loaded. With the users SDK enabled it reports the user's language
     * to the users server (the app's own base URL) and feeds the outcome to onInitFlow.
     */
    open fun initializeUsersSDK(langShort: String) {
        // When the users SDK is disabled, neither flag nor onInitFlow changes, so a receiver
        // waiting on onInitFlow gets nothing from this call.
        if (!CommonPrefs.isUsersEnabled) return
        UserCom.initialize(this, "USERS_API_KEY_PLACEHOLDER", AppPrefs.baseUrl).register(Customer(langShort)) { success ->
            isUsersInitialized = success
            // Each callback writes both flags, so after any result exactly one is true; both false
            // means there is no result yet.
            isUsersInitializationFailed = !success
            // trySend does not suspend inside the callback, and on the conflated channel it
            // succeeds as long as the channel is open.
            onInitFlow.trySend(success)
        }
    }

    companion object {

        /**
         * Assigned from onCreate in the main process; the setter is private to App.
         */
        lateinit var instance: App
            private set

        private fun setInstance(app: App) {
            instance = app
        }

        /**
         * Java callers see this getter under the name app().
         */
        @JvmName("app")
        fun getInstance() = instance
    }

    var isUsersInitialized = false
    var isUsersInitializationFailed = false
    val onInitFlow = Channel<Boolean>(Channel.CONFLATED) // keeps only the latest value
    var launchIntent: Intent? = null
}
