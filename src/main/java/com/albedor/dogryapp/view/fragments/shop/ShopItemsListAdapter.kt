/*
 * Recycler adapter for the shop grid that hands its list of per-item adapters to the shared base
 * adapter.
 */
package com.albedor.dogryapp.view.fragments.shop

import com.albedor.dogryapp.view.common.recycler.BaseRecyclerViewAdapter
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter

class ShopItemsListAdapter(private val allItems: List<ShopItemAdapter>) : BaseRecyclerViewAdapter<ItemAdapter<out BaseViewHolder>>(allItems)
