/*
 * Base presenter for login forms that must handle the next button.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.view.Presenter

abstract class LoginFormPresenter : Presenter() {
    abstract fun onNextClicked()
}
