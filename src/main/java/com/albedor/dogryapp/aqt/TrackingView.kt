/*
 * Callbacks TrackingPresenter uses to show send errors and finished-level popups.
 */
package com.albedor.dogryapp.aqt

import com.albedor.dogryapp.model.LevelFinished

interface TrackingView {
    fun showError(throwable: Throwable)
    fun showPopup(level: LevelFinished)
}
