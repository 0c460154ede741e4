/*
 * Renders a single row from the item_more_quests layout. Binding sets nothing on it, and
 * QuestsFragment shows it as the only list entry when there are no quests.
 */
package com.albedor.dogryapp.view.fragments.quests

import android.view.View
import android.view.ViewGroup
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter

class MoreQuestsItemAdapter : ItemAdapter<MoreQuestsItemAdapter.ViewHolder>(R.layout.item_more_quests) {
    override fun onCreateViewHolder(itemView: View, parent: ViewGroup): ViewHolder =
        ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView)
}
