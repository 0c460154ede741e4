package com.albedor.dogryapp.tutorial

/**
 * Follows the shop step of GoToShopBranchAction: the menu step and then the finish step, as
 * GoToShopBranchHamburger shows them, on the activity, view and pager of that action.
 */
internal class GoToShopBranchNext(private val outer: GoToShopBranchAction) : () -> Unit {
    override fun invoke() {
        TutorialRepository.GoToShopBranchHamburger(
            TutorialRepository.GoToShopBranchDismiss(outer.hunterActivity, outer.mainView, outer.pager)
        ).invoke()
    }
}
