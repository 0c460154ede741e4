/*
 * Schedules and shows local reminder notifications. setUpNotifications sets one exact alarm per
 * day offset in daysAndText. Each alarm fires a broadcast back to this receiver, carrying the
 * reminder text as an activity-starter argument. onReceive fills that argument from the intent and
 * posts a notification that opens the hunter login screen.
 */
package com.albedor.dogryapp.view.services.notification

import activitystarter.ActivityStarter
import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.jodatime.now
import com.albedor.dogryapp.notification.NotificationCreator
import com.albedor.dogryapp.utills.alarmManager
import com.albedor.dogryapp.utills.notificationManager
import com.albedor.dogryapp.view.activities.login.HunterLoginActivityStarter
import org.joda.time.DateTime

@MakeActivityStarter
class InnerNotificationPublisher : BroadcastReceiver() {

    /**
     * Filled from the incoming intent by ActivityStarter.fill, so this default shows only when the
     * intent carries no text.
     */
    @Arg
    var text: String = "Come, let's play a Quiz"

    override fun onReceive(context: Context, intent: Intent) {
        ActivityStarter.fill(this, intent)
        showNotification(context, text)
    }


    companion object {
        /**
         * Pairs of days from scheduling time and the reminder string to show, for example 2 means
         * two days after setUpNotifications runs.
         */
        private val daysAndText = listOf(
                2 to R.string.hunter_local_notification_1,
                5 to R.string.hunter_local_notification_2,
                6 to R.string.hunter_local_notification_3,
                9 to R.string.hunter_local_notification_4,
                13 to R.string.hunter_local_notification_5,
                17 to R.string.hunter_local_notification_6
        )

        fun setUpNotifications(context: Context) {
            // The flag is set before any alarm is scheduled, so later calls do nothing even if
            // every string turned out blank.
            if (Prefs.notificationsSet) return
            Prefs.notificationsSet = true
            for ((days, textId) in daysAndText) {
                val text = context.getString(textId)
                // An empty localized string skips that day instead of scheduling an empty
                // reminder.
                if (text.isBlank()) continue
                val time = now.plusDays(days)

                setUp(context, time, text)
            }
        }

        private fun setUp(context: Context, startTime: DateTime, text: String) {

            val intent = InnerNotificationPublisherStarter.getIntent(context, text)

            // The text hash is the request code, so distinct texts get separate pending intents,
            // while equal texts share one and FLAG_UPDATE_CURRENT makes the later alarm replace
            // the earlier.
            val pendingIntent = PendingIntent.getBroadcast(context, text.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // From KitKat onward plain set() may be delivered inexactly, so setExact keeps the
            // chosen time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                context.alarmManager
                        .setExact(AlarmManager.RTC_WAKEUP, startTime.millis, pendingIntent)
            } else {
                context.alarmManager
                        .set(AlarmManager.RTC_WAKEUP, startTime.millis, pendingIntent)
            }
        }

        fun showNotification(context: Context, text: String) {
            val notificationCreator = NotificationCreator(context, R.string.app_name)
            val title = context.getString(R.string.notification_title)
            val notification = notificationCreator.createNotification(
                    text,
                    title,
                    R.drawable.notification_icon,
                    R.mipmap.ic_launcher,
                    HunterLoginActivityStarter.getIntent(context)
            )

            // Using the text hash as the id means a reminder with the same text replaces the one
            // already shown instead of stacking.
            context.notificationManager.notify(text.hashCode(), notification)
        }
    }
}
