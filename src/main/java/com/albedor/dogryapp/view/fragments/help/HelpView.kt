/*
 * View contract for the help screen; it declares no members beyond PresenterView.
 */
package com.albedor.dogryapp.view.fragments.help

import com.albedor.dogryapp.view.PresenterView

interface HelpView : PresenterView {

}
