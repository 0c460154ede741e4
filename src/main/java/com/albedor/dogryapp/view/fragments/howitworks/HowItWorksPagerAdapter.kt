/*
 * Feeds the how-it-works pager one page fragment for each entry in a fixed list of caption and
 * image resource pairs. The pager asks for the count, then for a fragment at each position it
 * shows.
 */
package com.albedor.dogryapp.view.fragments.howitworks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.albedor.dogryapp.R

class HowItWorksPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * List order is page order, and adding a pair adds a page because getCount reads the list
     * size.
     */
    private val items = listOf(
        R.string.info_screen_promo_1 to R.drawable.info_image_1,
        R.string.info_screen_promo_2 to R.drawable.info_image_2,
        R.string.info_screen_promo_3 to R.drawable.info_image_3
    )

    override fun getItem(position: Int): Fragment {
        // Position 0 gives info_screen_promo_1 with info_image_1, while a position outside 0..2
        // throws from the list lookup.
        val (titleId, imageId) = items[position]

        return HowItWorksPageFragmentStarter.newInstance(titleId, imageId)
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Every page title is blank, so the tabs linked in HowItWorksFragment carry no text.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
