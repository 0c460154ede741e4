/*
 * Callbacks that the reset-password presenter drives on its screen.
 */
package com.albedor.dogryapp.view.activities.resetpass

import com.albedor.dogryapp.view.PresenterView

interface ResetPassView : PresenterView {
    var loading: Boolean
    fun moveToSetNewPass(email: String)
}
