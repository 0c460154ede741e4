/*
 * View side of device registration: an acceptance callback and a progress visibility flag.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.view.PresenterView

interface RegisterDeviceView : PresenterView {

    fun acceptRegistration()

    var progressVisible:Boolean
}
