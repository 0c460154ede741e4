/*
 * Callbacks the quest presenter drives: a refresh flag, showing a quest, and two ways to leave the
 * screen.
 */
package com.albedor.dogryapp.view.fragments.userquest

import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.view.PresenterView

interface UserQuestView: PresenterView {
    var refresh: Boolean
    fun show(userQuest: UserQuest)
    fun moveToQuestsAndShowError()
    fun finish()
}
