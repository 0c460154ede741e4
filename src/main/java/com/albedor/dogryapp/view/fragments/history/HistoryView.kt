/*
 * Lets the presenter push the history list, the spinner state and the empty-list visibility into
 * the screen.
 */
package com.albedor.dogryapp.view.fragments.history

import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.view.PresenterView

interface HistoryView : PresenterView {

    fun show(history: List<LevelFinished>)

    var swipeRefresh: Boolean

    var emptyListVisibility: Boolean
}
