package com.albedor.dogryapp.tutorial

/**
 * Follows the shop step of GoToShopBranchAction: the menu step and then the finish step, as
 * GoToShopBranchHamburger shows them, on the activity, view and pager of that action.
 */
internal class GoToShopBranchNext(private val shopBranch: GoToShopBranchAction) : () -> Unit {
    override fun invoke() {
        TutorialRepository.GoToShopBranchHamburger(
            TutorialRepository.GoToShopBranchDismiss(shopBranch.hunterActivity, shopBranch.mainView, shopBranch.pager)
        ).invoke()
    }
}
