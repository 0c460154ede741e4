/*
 * Contract for views handling errors, with or without finishing afterwards.
 */
package com.albedor.dogryapp.view

interface PresenterView {

    fun handleError(e: Throwable)

    fun handleErrorAndFinish(e: Throwable)

}
