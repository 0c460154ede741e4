/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. When CommonPrefs enables the
 * UserCom integration, each message is first offered to the UserCom SDK, waiting for its
 * initialization if needed. Messages it does not consume, or all messages when the integration is
 * off, are shown through sendNotification.
 */
package com.albedor.dogryapp.view.services.notification

import com.albedor.dogryapp.App
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.logOrSendError
import com.albedor.dogryapp.view.sendTokenUpdate
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.user.sdk.UserCom
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirebaseNotificationService : FirebaseMessagingService() {

  companion object {
    const val NOTIFICATION_ID = 1234
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {

    if (CommonPrefs.isUsersEnabled) {
      if (!App.instance.isUsersInitialized || App.instance.isUsersInitializationFailed) {
        // Wait for the users SDK initialization result before handling the message
        GlobalScope.launch {
          // receive() gives the initialization outcome; a false result or a message UserCom
          // declines both end in the default notification.
          if (App.instance.onInitFlow.receive() && checkUsersCom(remoteMessage)) return@launch
          else defaultNotification(remoteMessage)
        }
        // Returning here leaves the message to the coroutine alone, so it is shown or consumed at
        // most once.
        return
      }

      if (App.instance.isUsersInitialized && checkUsersCom(remoteMessage)) return
    }

    defaultNotification(remoteMessage)
  }


  private fun defaultNotification(remoteMessage: RemoteMessage) {
    // A blank title becomes null so sendNotification falls back to the default title; with title "
    // " and body null, both checks pass as empty and nothing is shown.
    val title = remoteMessage.notification?.title?.takeIf(String::isNotBlank)
    val body = remoteMessage.notification?.body
    if (title.isNullOrEmpty() && body.isNullOrEmpty()) return

    baseContext.sendNotification(title, body ?: "")
  }

  private fun checkUsersCom(remoteMessage: RemoteMessage): Boolean {
    try {
      // Returns true only when UserCom accepts the message; any exception is logged and counted as
      // unhandled so the caller falls back to the default notification.
      if (UserCom.getInstance().onNotification(applicationContext, remoteMessage))
        return true
    } catch (e: Exception) {
      logOrSendError(e)
    }
    return false
  }


  override fun onNewToken(token: String) {
    super.onNewToken(token)
    sendTokenUpdate(token)
    if (CommonPrefs.token == null) {
    }
  }
}
