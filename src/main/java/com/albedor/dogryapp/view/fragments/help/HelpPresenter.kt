/*
 * Presenter for the help screen; it holds its view and adds no behaviour.
 */
package com.albedor.dogryapp.view.fragments.help

import com.albedor.dogryapp.view.Presenter

class HelpPresenter(val view: HelpView) : Presenter() {

}
