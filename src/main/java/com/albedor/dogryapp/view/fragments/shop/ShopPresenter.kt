/*
 * Fetches the shop's categories and items from the hunter repository and passes them to the view,
 * both when the presenter is created and again on each refresh. Each request is added to the base
 * presenter's subscriptions. The result arrives as a pair that is split into categories and items,
 * and failures go to the view's error handler.
 */
package com.albedor.dogryapp.view.fragments.shop

import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class ShopPresenter(val view: ShopView) : Presenter() {
    
    private val hunterRepository: HunterRepository by HunterRepository.getter()
    private val userRepository: UserRepository by UserRepository.getter()
    
    override fun onCreate() {
        fillList()
    }
    
    /**
     * Repeats the same load as onCreate, and the finish callback turns the view's pull-refresh
     * flag back off.
     */
    fun onRefresh() {
        fillList()
    }
    
    private fun fillList() {
        subscriptions += hunterRepository.getShopItems()
            .applySchedulers()
            .smartSubscribe(
                onError = view::handleError,
                onFinish = { view.pullRefresh = false },
                onSuccess = { (categories, itemModels) ->
                    view.showShopList(categories, itemModels)
                }
            )
    }
    
}
