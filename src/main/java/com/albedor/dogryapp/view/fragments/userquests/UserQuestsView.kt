/*
 * Contract the presenter drives: pullRefresh toggles the spinner, show renders quests,
 * showOfferDetails opens one.
 */
package com.albedor.dogryapp.view.fragments.userquests

import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.view.PresenterView

interface UserQuestsView : PresenterView {
    var pullRefresh: Boolean

    fun show(list: List<UserQuest>)

    fun showOfferDetails(userQuest: UserQuest)
}
