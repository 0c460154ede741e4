/*
 * Contract the presenter drives: a loading flag and a success callback.
 */
package com.albedor.dogryapp.view.activities.setnewpass

import com.albedor.dogryapp.view.PresenterView

interface SetNewPassView : PresenterView {

    var loading: Boolean

    fun showSuccessAndFinish()
}
