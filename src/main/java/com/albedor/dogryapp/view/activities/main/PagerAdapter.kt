package com.albedor.dogryapp.view.activities.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.albedor.dogryapp.view.fragments.HunterBaseFragment

/**
 * One page per tab fragment, in list order; page i shows tabs[i].
 */
class PagerAdapter(fm: FragmentManager, val tabs: List<HunterBaseFragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = tabs[position]

    override fun getCount(): Int = tabs.size
}
