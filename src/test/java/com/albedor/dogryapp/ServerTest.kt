package com.albedor.dogryapp

import android.os.Looper
import android.provider.Settings
import com.albedor.dogryapp.network.providers.forceRetrofitRecreation
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/**
 * Base of the job tests: the app (its manifest's App) runs under Robolectric and talks to the
 * stand-in API server, started in-process on a free port and set through the app's base URL.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start(0)
        AppPrefs.baseUrl = server.baseUrl()
        forceRetrofitRecreation()
        // A device always has an Android ID (Robolectric's is empty): the hunter client's device id is made from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }

    /**
     * Snacks of earlier tests stay "shown" in the app's snack queue and Material's SnackbarManager
     * (both static; their timeouts went with that test's looper), so a new snack would only queue.
     */
    @Before
    fun forgetEarlierSnacks() {
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        (Class.forName("com.albedor.dogryapp.view.activities.SnackKt").getDeclaredField("snackbarQueue")
            .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds: network calls answer on other threads. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
