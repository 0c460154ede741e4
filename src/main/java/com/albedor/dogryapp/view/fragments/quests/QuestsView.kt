/*
 * Contract the quests presenter drives: showing lists, opening app installs and toggling the
 * swipe-refresh indicator.
 */
package com.albedor.dogryapp.view.fragments.quests

import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.view.PresenterView

interface QuestsView : PresenterView {
    fun showList(quests: List<Quest>)
    fun goToAppInstall(quest: Quest)
    var swipeRefresh: Boolean
    var loading: Boolean
}
