/*
 * Common holder type that lets the adapter mix item kinds.
 */
package com.albedor.dogryapp.view.common.recycler

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
