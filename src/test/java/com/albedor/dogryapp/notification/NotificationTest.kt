/*
 * Tests local reminders, push messages and push token upload through FirebaseNotificationService,
 * InnerNotificationPublisher and TokenRepository, and reads the results from Robolectric's shadow
 * notification and alarm managers. A message whose data marks it for the users SDK is shown as the
 * app's own notification when the SDK is off or fails to start. When the SDK is on, the message is
 * held until the user is loaded. startUsersSdk resets the SDK singleton and must run before any
 * message in those tests.
 */
package com.albedor.dogryapp.notification

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.albedor.dogryapp.App
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.network.TokenRepository
import com.albedor.dogryapp.network.deviceIdSha
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.login.HunterLoginActivity
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.services.notification.FirebaseNotificationService
import com.albedor.dogryapp.view.services.notification.InnerNotificationPublisher
import com.google.firebase.messaging.RemoteMessage
import com.user.sdk.UserCom
import com.user.sdk.notification.NotificationHandler
import io.reactivex.Observable
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.net.ServerSocket

class NotificationTest : ServerTest() {
    /**
     * These are getters, so each access reads the current app and a fresh shadow.
     */
    private val app get() = App.instance
    private val notificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The app's own notifications use one id, so a later message replaces the earlier one and this
     * reads the latest.
     */
    private val appNotification get() = notificationManager.getNotification(FirebaseNotificationService.NOTIFICATION_ID)
    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * Each access builds and creates a new service instance.
     */
    private val service get() = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
    /**
     * Data that marks a push as a users SDK message, with the title the SDK itself shows.
     */
    private val sdkPush = mapOf("src" to "user_com_notification", "type" to "1", "id" to "5", "title" to "Sale", "message" to "Hats")

    @Test
    fun firstLoginSchedulesRemindersOnceAndEachShowsNotificationOpeningLogin() {
        val now = DateTime.now().millis
        // Two login screens are built, but reminders must be scheduled only once, so six alarms
        // remain.
        repeat(2) { Robolectric.buildActivity(HunterLoginActivity::class.java).setup() }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.sortedBy { it.triggerAtMs }
        // Rounds each trigger's distance from now to whole days of 86,400,000 ms. For example,
        // 172,800,000 ms gives 2.
        assertEquals(listOf(2L, 5L, 6L, 9L, 13L, 17L), alarms.map { Math.round((it.triggerAtMs - now) / 86_400_000.0) })

        // Reminder texts are looked up by the names hunter_local_notification_1 to _6 and matched
        // to the alarms in trigger order.
        val texts = (1..6).map { app.getString(app.resources.getIdentifier("hunter_local_notification_$it", "string", app.packageName)) }
        for ((alarm, text) in alarms.zip(texts)) {
            // Feeds each alarm's saved intent to the publisher. Each reminder's notification id is
            // its text's hashCode.
            InnerNotificationPublisher().onReceive(app, shadowOf(alarm.operation).savedIntent)
            assertEquals(text, notificationManager.getNotification(text.hashCode())?.text)
        }
        val shown = notificationManager.allNotifications.first()
        assertEquals(app.getString(R.string.notification_title), shown.title)
        assertEquals(HunterLoginActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun pushWithTitleOrBodyShowsNotificationAndNewTokenIsSent() {
        // A message with no title and no body, or with only blank ones, shows nothing.
        service.onMessageReceived(RemoteMessage(null, null, null))
        service.onMessageReceived(RemoteMessage(null, " ", ""))
        assertTrue(notificationManager.allNotifications.isEmpty())
        // A body without a title falls back to the app's default title.
        service.onMessageReceived(RemoteMessage(null, null, "Body"))
        assertEquals(app.getString(R.string.notification_title) to "Body", appNotification.title to appNotification.text)
        // users SDK disabled: its message is the app's own notification
        service.onMessageReceived(RemoteMessage(sdkPush, "Title", null))
        assertEquals("Title" to "", appNotification.title to appNotification.text)

        // Once a session exists, onNewToken reaches the server, which keys the token by
        // deviceIdSha.
        login()
        service.onNewToken("push-token-1")
        waitFor { server.pushTokenFor(deviceIdSha) == "push-token-1" }
    }

    @Test
    fun refusedTokenUpdateCarriesErrorText() {
        // The body text of a 400 reply becomes the error message of the update.
        val refused = Response.error<ResponseBody>(400, "Missing push token".toResponseBody())
        val repository = TokenRepository.TokenApi(object : TokenRepository.Api {
            override fun updateToken(request: TokenRepository.TokenRequest) = Observable.just(refused)
        })
        repository.updateToken("t").test().assertError { it.message == "Missing push token" }
    }

    @Test
    fun usersSdkMessageWaitsForUserLoadThenGoesToUserCom() {
        startUsersSdk()
        service.onMessageReceived(RemoteMessage(sdkPush, "Title", null))
        // Before the SDK is loaded, the message is held rather than shown.
        assertTrue(notificationManager.allNotifications.isEmpty())

        // Starting the main screen loads the user. The held message then shows on the SDK's
        // channel with its own title, and no app notification appears.
        Robolectric.buildActivity(HunterActivity::class.java).setup()
        waitFor { notificationManager.allNotifications.any { it.channelId == NotificationHandler.CHANNEL_ID } }
        assertEquals("Sale", notificationManager.allNotifications.single { it.channelId == NotificationHandler.CHANNEL_ID }.title)
        assertNull(appNotification)
        assertTrue(app.isUsersInitialized)
        // once initialized, other messages are the app's own
        service.onMessageReceived(RemoteMessage(null, "Other", null))
        assertEquals("Other", appNotification.title)
    }

    @Test
    fun usersSdkMessageFallsBackToAppNotificationWhenInitFails() {
        startUsersSdk()
        service.onMessageReceived(RemoteMessage(sdkPush, "Title", null))
        // The base URL points at a local port that was just released, so SDK init fails. The held
        // message then shows as the app's notification.
        AppPrefs.baseUrl = "http://localhost:${ServerSocket(0).use { it.localPort }}/" // nothing listens there
        app.initializeUsersSDK("en")
        waitFor { appNotification != null }
        assertEquals("Title", appNotification.title)
        assertTrue(app.isUsersInitializationFailed)
    }

    private fun login() {
        AppPrefs.tutorialPassed = true
        CommonPrefs.token = LoginRepository.get().standardLogin("player@mail.example", "secret1").blockingFirst()
    }

    /** Users SDK on, app in the background; UserCom is a process-wide singleton, made anew per test. */
    private fun startUsersSdk() {
        // The instance field is cleared by reflection, so the next init makes a new SDK object.
        UserCom::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        CommonPrefs.isUsersEnabled = true
        login()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
    }
}
