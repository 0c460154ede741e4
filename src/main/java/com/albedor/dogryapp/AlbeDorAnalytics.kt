/*
 * Sends install events to Adjust: each method tracks one event, named by the matching token
 * constant in the companion object.
 */
package com.albedor.dogryapp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

class AlbeDorAnalytics {

    fun logAppInstalled() {
        Adjust.trackEvent(AdjustEvent(ADJUST_APP_INSTALLED))
    }

    fun logAppInstallClicked() {
        Adjust.trackEvent(AdjustEvent(ADJUST_APP_INSTALL_CLICKED))
    }

    companion object {
        const val ADJUST_APP_INSTALLED = "p81v9c"
        const val ADJUST_APP_INSTALL_CLICKED = "na8m76"
    }
}
