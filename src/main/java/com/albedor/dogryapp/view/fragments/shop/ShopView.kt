/*
 * Receives shop categories and items from the presenter, plus a writable pull-refresh flag the
 * presenter clears.
 */
package com.albedor.dogryapp.view.fragments.shop

import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.view.PresenterView

interface ShopView : PresenterView {
    fun showShopList(categories: List<String>, itemModels: List<ShopItem>)
    
    var pullRefresh: Boolean
}
