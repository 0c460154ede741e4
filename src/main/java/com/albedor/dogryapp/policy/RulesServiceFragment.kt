/*
 * Shows the services rules screen: its view places a PolicyWebViewFragment built for
 * Policies.RULES into the webViewHolder container of fragment_rules. SCREEN_NAME feeds both the
 * ScreenName annotation and the base constructor.
 */
package com.albedor.dogryapp.policy

import android.os.Bundle
import android.view.View

import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.user.sdk.events.ScreenName

@ScreenName(name = RulesServiceFragment.SCREEN_NAME)
class RulesServiceFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_rules) {

    companion object {

        const val SCREEN_NAME = "Rules of services"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // replace swaps out any child already in webViewHolder, including one restored after
        // rotation, so the holder keeps a single policy fragment.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.webViewHolder, PolicyWebViewFragment.Creator().createFragment(Policies.RULES))
            .commit()
    }
}
