/*
 * Shows the how-it-works screen as a ViewPager of pages from HowItWorksPagerAdapter, with a
 * TabLayout linked to it as the page indicator. If the optional viewPacked argument is true, the
 * view from the base class is first wrapped in a full-size RelativeLayout. The pager and tabs are
 * wired up only after the view exists.
 */
package com.albedor.dogryapp.view.fragments.howitworks

import activitystarter.Arg
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.google.android.material.tabs.TabLayout
import com.marcinmoskala.activitystarter.argExtra
import com.user.sdk.events.ScreenName

@ScreenName(name = HowItWorksFragment.SCREEN_NAME)
class HowItWorksFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_how_it_works) {

    companion object {
        const val SCREEN_NAME = "How it works"
    }

    /**
     * This optional argument defaults to false when absent, so onCreateView returns the base view
     * without wrapping it.
     */
    @Arg(optional = true) val viewPacked by argExtra(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return if (viewPacked) pack(view) else view
    }

    /**
     * Makes the view the only child of a new RelativeLayout that matches its parent in both
     * directions, and the lookups in onViewCreated still find the pager and tabs inside it.
     */
    private fun pack(view: View?): RelativeLayout {
        val layout = RelativeLayout(activity)
        layout.addView(view)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages are created through the activity's fragment manager, so the fragment must be
        // attached when this runs or the !! throws.
        requireView().findViewById<ViewPager>(R.id.pagerView).adapter =
            HowItWorksPagerAdapter(activity!!.supportFragmentManager)
        // Passing true makes the tabs rebuild themselves whenever the pager adapter's data
        // changes.
        requireView().findViewById<TabLayout>(R.id.tabDotsView)
            .setupWithViewPager(requireView().findViewById(R.id.pagerView), true)
    }
}
