/*
 * Shows one how-it-works page, setting its picture and caption from two resource-id arguments once
 * the view has been created.
 */
package com.albedor.dogryapp.view.fragments.howitworks

import activitystarter.Arg
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.BaseFragment
import com.marcinmoskala.activitystarter.argExtra

class HowItWorksPageFragment : BaseFragment(R.layout.fragment_info_page) {

    /**
     * Both ids are required; HowItWorksPagerAdapter passes titleId as a string resource and
     * imageId as a drawable resource.
     */
    @Arg val titleId by argExtra<Int>()
    @Arg val imageId by argExtra<Int>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.imageView).setImageResource(imageId)
        requireView().findViewById<TextView>(R.id.textView).setText(titleId)
    }
}
