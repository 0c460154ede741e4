/*
 * View contract for the hunter screen: tutorial start, user display and a loading flag.
 */
package com.albedor.dogryapp.view.activities.main

import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.view.PresenterView

interface HunterView : PresenterView {
    fun startTutorial()
    fun showUserData(user: User)
    var loading: Boolean
}
