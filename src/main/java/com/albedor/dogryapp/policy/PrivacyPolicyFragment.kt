/*
 * Screen that shows the privacy policy by placing a PolicyWebViewFragment for PRIVACY_POLICY into
 * its webViewHolder container.
 */
package com.albedor.dogryapp.policy

import android.os.Bundle
import android.view.View
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.user.sdk.events.ScreenName

@ScreenName(name = PrivacyPolicyFragment.SCREEN_NAME)
class PrivacyPolicyFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_rules) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // replace is used instead of add, so recreating the view swaps in a new child fragment
        // rather than stacking a second one.
        childFragmentManager.beginTransaction().replace(R.id.webViewHolder, PolicyWebViewFragment.Creator().createFragment(Policies.PRIVACY_POLICY)).commit()
    }

    companion object {
        const val SCREEN_NAME = "Privacy policy"
    }
}
