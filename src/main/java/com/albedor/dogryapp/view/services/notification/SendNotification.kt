/*
 * Posts a push-derived notification that opens the hunter login screen, using the default title
 * when none is given.
 */
package com.albedor.dogryapp.view.services.notification

import android.content.Context
import com.albedor.dogryapp.R
import com.albedor.dogryapp.notification.NotificationCreator
import com.albedor.dogryapp.utills.notificationManager
import com.albedor.dogryapp.view.activities.login.HunterLoginActivityStarter

fun Context.sendNotification(title: String?, message: String) {
  val notificationCreator = NotificationCreator(this, R.string.app_name)

  val notificationTitle = title ?: getString(R.string.notification_title)
  val notification =
      notificationCreator.createNotification(message,
          notificationTitle,
          R.drawable.notification_icon,
          R.mipmap.ic_launcher,
          HunterLoginActivityStarter.getIntent(this, true))
  // The fixed id makes each new push notification replace the previous one rather than stacking.
  notificationManager.notify(FirebaseNotificationService.NOTIFICATION_ID, notification)
}
