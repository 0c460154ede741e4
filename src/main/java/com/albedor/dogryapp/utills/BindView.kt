/*
 * Property delegates that find a child view by id lazily, on first read. One searches a view
 * holder's item view, the other searches the receiver view.
 */
package com.albedor.dogryapp.utills

import android.view.View

import androidx.recyclerview.widget.RecyclerView

fun <T : View> RecyclerView.ViewHolder.bindView(viewId: Int): Lazy<T> {
	return lazy { itemView.findViewById<T>(viewId) }
}

fun <T : View> View.bindView(viewId: Int): Lazy<T> = lazy { findViewById<T>(viewId) }
