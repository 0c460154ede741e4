/*
 * Builds high-priority, auto-cancelling notifications that all post to one channel. On Android O
 * and later, the init block first registers that channel under CHANNEL_ID, and
 * makeNotificationBuilder then ties every builder to it. createNotification sets the text and the
 * icons and can attach an activity PendingIntent. It then passes the built notification to
 * hideSmallIcon, which makes the system's small-icon view invisible in each layout that the
 * notification has.
 */
package com.albedor.dogryapp.notification

import android.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.albedor.dogryapp.utills.notificationManager

class NotificationCreator(
    val context: Context,
    channelName: Int,
    channelImportance: Int = NotificationManagerCompat.IMPORTANCE_DEFAULT
) {
    /**
     * The builder constructor without a channel is used only below O, where channels do not exist.
     */
    private fun makeNotificationBuilder(): NotificationCompat.Builder {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationCompat.Builder(context, CHANNEL_ID)
        else
            NotificationCompat.Builder(context)
    }

    fun createNotification(
        text: String,
        title: String,
        smallIconId: Int,
        largeIconId: Int = 0,
        intentToStart: Intent? = null
    ): Notification {
        val builder = makeNotificationBuilder()
            .setContentTitle(title)
            .setContentText(text)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSmallIcon(smallIconId)
        // A largeIconId of 0 or less means no large icon; otherwise the resource is decoded into a
        // bitmap.
        if(largeIconId > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconId))
        if(intentToStart != null) builder.setContentIntent(intentToStart.toActivityPendingIntent())
        builder.setAutoCancel(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        return builder.build().hideSmallIcon()
    }

    /**
     * Request code 0 combined with FLAG_UPDATE_CURRENT means that every notification from this
     * class shares one PendingIntent slot, so the extras of the newest intent replace the older
     * ones.
     */
    private fun Intent.toActivityPendingIntent() = PendingIntent.getActivity(
            context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT
    )!!

    // Hides the small icon the system draws next to the large icon.
    private fun Notification.hideSmallIcon(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The view is looked up by name in the package of the imported android R class.
            // getIdentifier returns 0 when no such id exists, and the check below skips that case.
            val id = context.resources.getIdentifier(
                    "right_icon",
                    "id", R::class.java.`package`?.name
            )
            if (id > 0) {
                // Each content view can be null, for example headsUpContentView when no heads-up
                // layout was built, so each one is updated only if it is present.
                contentView?.setViewVisibility(id, View.INVISIBLE)
                headsUpContentView?.setViewVisibility(id, View.INVISIBLE)
                bigContentView?.setViewVisibility(id, View.INVISIBLE)
            }
        }
        return this
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setUpChannel(channelName: Int, channelImportance: Int) {
        val notificationChannel = NotificationChannel(
            CHANNEL_ID,
            context.getString(channelName),
            channelImportance
        )

        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
        context.notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Runs after the constructor parameters are bound, so the channel exists before any
     * notification built here is posted.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUpChannel(channelName, channelImportance)
        }
    }

    companion object{
        const val CHANNEL_ID = "AlbedorChannel"
    }
}
