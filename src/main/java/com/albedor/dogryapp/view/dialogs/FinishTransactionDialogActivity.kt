/*
 * Displays the shop item passed as the launch argument, showing its image, its name and a fixed
 * finish-transaction message; its only button closes the dialog.
 */
package com.albedor.dogryapp.view.dialogs

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.utills.loadImage
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.android.synthetic.main.dialog_finish_transaction.*

@MakeActivityStarter
class FinishTransactionDialogActivity : BaseDialog("Finish transaction dialog") {

    @get:Arg
    val item: ShopItem by argExtra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_finish_transaction)
        shopItemImageView.loadImage(item.imageUrl)
        shopItemNameView.text = item.name
        descriptionView.setText(R.string.finish_transaction)
        // Despite its id, this button only closes the dialog; no transaction call is made here.
        installButton.setOnClickListener { finish() }
        makeSurroundingDarker()
    }

}
