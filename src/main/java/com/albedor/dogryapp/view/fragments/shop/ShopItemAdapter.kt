/*
 * Binds one shop item into a grid cell: its name, a price label built by putting the points into a
 * string resource, and its image. The button is azure when the item can be bought and grey
 * otherwise. Tapping the cell opens the finish-transaction dialog for an available item. Otherwise
 * it passes the error message id to the showSnack callback.
 */
package com.albedor.dogryapp.view.fragments.shop

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.loadImage
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.dialogs.FinishTransactionDialogActivityStarter

class ShopItemAdapter(
    val item: ShopItem,
    private val showSnack: (Int) -> Unit
) : ItemAdapter<ShopItemAdapter.ViewHolder>(R.layout.item_shop) {

    override fun ViewHolder.onBindViewHolder() {
        val context = itemView.context
        textView.text = item.name
        button.text = imageView.context.getString(R.string.pts).replace("{pts}", item.points.toString())
        // Null means the item is available. The checks run in order and the first failure wins, so
        // an item lacking both points and level reports only the points message.
        val errorMessageStringId = getMessageForError()
        val isItemAvailable = errorMessageStringId == null
        button.setBackgroundColor(context.resources.getColor(if (isItemAvailable) R.color.azure else R.color.grey))

        imageView.loadImage(item.imageUrl)
        itemView.setOnClickListener {
            if (isItemAvailable) {
                FinishTransactionDialogActivityStarter.start(context, item)
            } else {
                // This is never null here, because isItemAvailable is false only when an error id
                // was found.
                showSnack(errorMessageStringId!!)
            }
        }
    }

    private fun getMessageForError(): Int? =
        when {
            !item.userHaveEnoughPoints -> R.string.shop_not_enough_points
            !item.userHaveRequiredLevel -> R.string.shop_not_enough_level
            !item.availableForUser -> R.string.shop_item_is_not_available
            else -> null
        }

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup): ViewHolder =
        ViewHolder(itemView)

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ImageView by bindView(com.albedor.gamekitapp2.R.id.imageView)
        val textView: TextView by bindView(com.albedor.gamekitapp2.R.id.textView)
        val button: TextView by bindView(com.albedor.gamekitapp2.R.id.actionButton)
    }
}
