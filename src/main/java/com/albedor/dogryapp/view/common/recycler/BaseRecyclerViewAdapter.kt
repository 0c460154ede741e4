/*
 * Keeps a mutable list of item adapters and lets each item supply its layout, view holder and
 * binding, so one adapter can show mixed rows. The layout id serves as view type, and add, delete
 * and replace edit the list and send the matching RecyclerView notification so positions stay in
 * step.
 */
package com.albedor.dogryapp.view.common.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerViewAdapter<T : ItemAdapter<out BaseViewHolder>>(initialItems: List<T>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    protected val items = initialItems.toMutableList()

    // The view type is the item's layout id
    final override fun getItemViewType(position: Int) = items[position].layoutId
    final override fun getItemCount(): Int = items.size

    final override fun onCreateViewHolder(parent: ViewGroup, layoutId: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        setCustomItemViewParams(parent, view)
        // The holder is built by the first item with this layout id, so all items sharing a layout
        // must produce holders of the same type.
        return items.first { it.layoutId == layoutId }.onCreateViewHolder(view, parent)
    }

    final override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        items[position].onBindBaseViewHolder(holder)
    }

    final fun add(itemAdapter: T) {
        items.add(itemAdapter)
        val position = items.lastIndex
        if (position == -1) return
        notifyItemInserted(position)
    }

    final fun delete(itemAdapter: T) {
        val position = items.indexOf(itemAdapter)
        if (position == -1) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    final fun replace(from: T, to: T) {
        val position = items.indexOf(from)
        // Items not in the list are ignored; a single replacement keeps the position and reports
        // it as changed.
        if (position == -1) return
        items.removeAt(position)
        items.add(position, to)
        notifyItemChanged(position)
    }

    final fun replace(from: T, to: List<T>) {
        val position = items.indexOf(from)
        if (position == -1) return
        items.removeAt(position)
        items.addAll(position, to)
        // Reported as one removal plus an insertion of to.size rows, e.g. replacing position 2
        // with three items removes row 2 and inserts rows 2 to 4.
        notifyItemRemoved(position)
        notifyItemRangeInserted(position, to.size)
    }

    // Hook for subclasses to adjust a freshly inflated item view
    open fun setCustomItemViewParams(parent: ViewGroup, itemView: View){

    }
}
