/*
 * Tests the user.com SDK under Robolectric against a loopback HttpServer created per test
 * instance. The server records each request's path, X-User-Key header and JSON body in posted. It
 * answers with status, or with 401 when Authorization is not "Token api-key", and tests change
 * status to make sends fail. Trackers from tracker() send through Retrofit to this server and
 * queue failed events in PreferenceEventStorage. waitFor polls conditions while running
 * main-looper tasks, because the requests are handled on the server's own thread.
 */
package com.user.sdk

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.user.sdk.events.*
import com.user.sdk.network.RetrofitServiceFactory
import com.user.sdk.notification.NotificationHandler
import com.user.sdk.presentation.InAppActivity
import com.user.sdk.storage.PreferenceEventStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UserComTest {
    data class Posted(val path: String, val userKey: String?, val body: JsonObject)

    /**
     * A copy-on-write list, because the server thread appends while the test thread reads.
     */
    private val posted = CopyOnWriteArrayList<Posted>()
    /**
     * Volatile, because the test thread writes it and the server thread reads it per request.
     */
    @Volatile private var status = 201
    /**
     * Port 0 lets the system pick a free port. The loopback address keeps the server reachable
     * from this machine only.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val auth = ex.requestHeaders.getFirst("Authorization")
            posted += Posted(ex.requestURI.path, ex.requestHeaders.getFirst("X-User-Key"), JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject)
            // The length 2 matches the two bytes of "{}". For example, with status at 500 and the
            // right key, the reply is 500 and the tracker treats the send as failed.
            ex.sendResponseHeaders(if (auth == "Token api-key") status else 401, 2)
            ex.responseBody.use { it.write("{}".toByteArray()) }
        }
        start()
    }
    /**
     * The URL uses the port the server actually bound.
     */
    private val url = "http://localhost:${server.address.port}/"
    private val app: Application = RuntimeEnvironment.getApplication()
    private val storage = PreferenceEventStorage(app)

    @Event(name = "bought")
    class Bought : UserComEvent {
        // The tracker sends this map as the event's data, so the server sees event "bought" with
        // data.item "hat".
        override fun toFlat(): Map<String, Any> = mapOf("item" to "hat")
    }

    @ScreenName(name = "Checkout")
    class CheckoutActivity : Activity()

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        /**
         * Ten-second limit. The failure message includes everything posted, to show what did
         * arrive.
         */
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met; posted: $posted" }
            // Running queued main-looper tasks lets callbacks posted to the main thread go ahead.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun tracker() = DefaultEventTracker(RetrofitEventSender(RetrofitServiceFactory().createEventService("api-key", url)), storage)

    @Test
    fun eventsArePostedToTheirEndpointsWithUserKeyAndFailedOnesResent() {
        storage.saveUserKey("key-1")
        val tracker = tracker()
        tracker.track(Bought())
        tracker.track(NotificationEvent.createClicked("42"))
        tracker.track(InAppEvent.createOpened("7"))
        // The three requests may arrive in any order, so the paths are compared as a set.
        waitFor { posted.size == 3 }
        assertEquals(setOf("/api/sdk/v1/event/", "/api/sdk/v1/push-notification/42/clicked/", "/api/sdk/v1/in-app-message/7/opened/"),
            posted.map { it.path }.toSet())
        assertEquals(listOf("key-1"), posted.map { it.userKey }.distinct())
        val custom = posted.single { it.path.endsWith("/event/") }.body
        assertEquals("bought" to "hat", custom["event"].asString to custom["data"].asJsonObject["item"].asString)
        // Successful sends leave nothing queued.
        assertTrue(storage.queuedEvents.isEmpty())

        // two failed at once are both queued, each under its own time
        status = 500
        tracker.track(Bought())
        tracker.track(Bought())
        waitFor { storage.queuedEvents.size == 2 }
        status = 201
        // Resending the queue with status back at 201 empties it.
        tracker.sendStoredEvents()
        waitFor { storage.queuedEvents.isEmpty() }
        // After the first three posts come four event posts: the two failed attempts, then their
        // two resends.
        assertEquals(List(4) { "/api/sdk/v1/event/" }, posted.drop(3).map { it.path })
    }

    @Test
    fun screenTrackerRecordsScreensUnderTheirScreenName() {
        ScreenTracker(app, tracker(), true)
        // setup() then stop() takes the activity through created, started and stopped, the three
        // screen events waited for.
        Robolectric.buildActivity(CheckoutActivity::class.java).setup().stop()
        waitFor { posted.size == 3 }
        assertEquals(listOf("created", "started", "stopped").map { "/api/sdk/v1/screen_event/ Checkout $it" }.toSet(),
            posted.map { it.body["data"].asJsonObject.let { d -> "${it.path} ${d["screen_name"].asString} ${d["event"].asString}" } }.toSet())
    }

    @Test
    fun ownPushShowsInBackgroundAndDialogOpensInAppActivityInForeground() {
        // Clears the singleton through reflection, so initialize builds a new instance that points
        // at this test's server.
        UserCom::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val userCom = UserCom.initialize(app, "api-key", url)
        // The src value marks a message as the SDK's own. type varies between the calls below.
        fun message(type: Int) = RemoteMessage(mapOf("src" to "user_com_notification", "type" to "$type", "id" to "9",
            "title" to "Sale", "message" to "Hats", "action_button_title" to "Open", "action_button_link" to "https://shop.example/hats"), null, null)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // A message without that src is refused (false).
        assertFalse(userCom.onNotification(app, RemoteMessage(mapOf("id" to "9"), "Sale", "Hats")))
        // foreground: the push is not shown, the dialog opens the in-app activity, whose button opens the link
        assertTrue(userCom.onNotification(app, message(1)))
        // Both own messages are accepted in the foreground, yet no notification appears.
        assertTrue(userCom.onNotification(app, message(4)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
        val inApp = shadowOf(app).nextStartedActivity
        assertEquals(InAppActivity::class.java.name, inApp.component!!.className)
        Robolectric.buildActivity(InAppActivity::class.java, inApp).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Sale" to "Hats", shadowOf(dialog).title.toString() to shadowOf(dialog).message.toString())
        // The positive button opens the link and leads to opened and clicked posts for id 9.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/hats", link.action to link.dataString)
        waitFor { posted.map { it.path }.containsAll(listOf("/api/sdk/v1/in-app-message/9/opened/", "/api/sdk/v1/in-app-message/9/clicked/")) }

        // background: the push is shown, the dialog is not
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        userCom.onNotification(app, message(1))
        userCom.onNotification(app, message(4))
        shadowOf(Looper.getMainLooper()).idle()
        // Only one notification shows: the type-4 message shows none.
        val shown = notifications.allNotifications.single()
        assertEquals(NotificationHandler.CHANNEL_ID, shown.channelId)
        assertEquals("Sale" to "Hats", shown.extras.getString(Notification.EXTRA_TITLE) to shown.extras.getString(Notification.EXTRA_TEXT))
        // The notification's content intent carries the message id.
        assertEquals("9", shadowOf(shown.contentIntent).savedIntent.getStringExtra("id"))
        // In the background, no activity is started for the type-4 message.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
