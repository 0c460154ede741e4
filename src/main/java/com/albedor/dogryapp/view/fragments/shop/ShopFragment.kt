/*
 * Shop screen fragment implementing ShopView. When the presenter delivers items, it builds a
 * two-column grid of per-item adapters. It also wires the swipe gesture to refresh both the shop
 * and, through the host activity, the user data. Item adapters report items that cannot be bought
 * through showSnack, which shows a negative snackbar on the activity. pullRefresh ties the
 * indicator state to the SwipeRefreshLayout.
 */
package com.albedor.dogryapp.view.fragments.shop

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.marcinmoskala.kotlinandroidviewbindings.bindToSwipeRefresh
import com.user.sdk.events.ScreenName

@ScreenName(name = ShopFragment.SCREEN_NAME)
class ShopFragment : HunterBaseFragment(SCREEN_NAME, layoutId = R.layout.fragment_shop), ShopView {

    private val presenter by presenter { ShopPresenter(this) }
    private var itemsAdapter: ShopItemsListAdapter? = null

    /**
     * This is null when the fragment is detached or the host does not implement HunterNavigator.
     * In that case a refresh skips the user-data step.
     */
    private val navigator get() = activity as? HunterNavigator

    override fun showShopList(categories: List<String>, itemModels: List<ShopItem>) {
        val itemsListLayoutManager = GridLayoutManager(context, 2)
        // view!! throws if this runs before the view is created or after it is destroyed.
        val listView: RecyclerView = view!!.findViewById(R.id.listView)
        listView.layoutManager = itemsListLayoutManager
        itemsAdapter = ShopItemsListAdapter(itemModels.map { ShopItemAdapter(it, ::showSnack) })
        listView.adapter = itemsAdapter

        val swipeRefreshLayout: SwipeRefreshLayout = view!!.findViewById(R.id.swipeRefreshView)
        // Every call to showShopList installs a new listener, replacing the previous one.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.onRefresh()
            navigator?.onRefreshUserData()
        }
    }

    private fun showSnack(stringId: Int) {
        activity?.let { it.showHunterNegativeSnack(stringId) }
    }

    override var pullRefresh: Boolean by bindToSwipeRefresh(com.albedor.gamekitapp2.R.id.swipeRefreshView)

    companion object {
        const val SCREEN_NAME = "Shop"
    }
}
