/*
 * Small Android extensions for toasts, view visibility, dp-to-pixel conversion, RecyclerView setup
 * with the shared adapter, and a keyboard-action hook for text fields. Each helper is stateless
 * and acts only on its receiver.
 */
package com.albedor.dogryapp.utills

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.albedor.dogryapp.view.common.recycler.BaseRecyclerViewAdapter
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter

fun Context.toast(text: String, length: Int = Toast.LENGTH_LONG) {
	Toast.makeText(this, text, length).show()
}

var View.visible: Boolean
	get() = visibility == View.VISIBLE
	set(value) {
		// Hiding uses GONE, so the view also gives up its layout space. The getter reports false
		// for both INVISIBLE and GONE.
		visibility = if (value) View.VISIBLE else View.GONE
	}

fun View.hide() {
	visibility = View.GONE
}

fun View.show() {
	visibility = View.VISIBLE
}

/**
 * The result is truncated toward zero: a value of 3 at density 1.5 gives 4.5, which is returned as
 * 4.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun RecyclerView.setUpList(adapters: List<ItemAdapter<out BaseViewHolder>>, orientation: Int = RecyclerView.VERTICAL) {
	layoutManager = LinearLayoutManager(context, orientation, false)
	adapter = BaseRecyclerViewAdapter(adapters)
}

fun TextView.onNextClicked(f: () -> Unit) {
	this.setOnEditorActionListener { v, actionId, event ->
		val handle = event?.isShiftPressed == false || actionId == EditorInfo.IME_ACTION_SEND
		if (handle) {
			f()
		}
		handle
	}
}
