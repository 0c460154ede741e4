/*
 * Each item names its layout and builds its own holder; binding stores the received holder in the
 * item and then calls the item's extension on it.
 */
package com.albedor.dogryapp.view.common.recycler

import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

@Suppress("UNCHECKED_CAST")
abstract class ItemAdapter<T : BaseViewHolder>(@LayoutRes open val layoutId: Int) {
    var holder: T? = null
    fun onBindBaseViewHolder(holder: BaseViewHolder) {
        this.holder = holder as T
        holder.onBindViewHolder()
    }

    abstract fun onCreateViewHolder(itemView: View, parent: ViewGroup): T
    abstract fun T.onBindViewHolder()
}
