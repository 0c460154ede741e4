/*
 * Hosts one rules screen: on creation it puts either the points rules fragment or the service
 * rules fragment into the detail holder, chosen by a flag the activity starter passes in.
 */
package com.albedor.dogryapp.view.activities.terms

import activitystarter.Arg
import activitystarter.MakeActivityStarter

import android.os.Bundle

import com.albedor.dogryapp.R
import com.albedor.dogryapp.policy.RulesPointsFragment
import com.albedor.dogryapp.policy.RulesServiceFragment
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity

@MakeActivityStarter
class TermsActivity : HunterPresenterBaseActivity("Terms or points standalone") {

    /**
     * Defaults to false, so a launch without this argument shows the service rules.
     */
    @Arg
    var isPoints = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_points)
        supportFragmentManager.beginTransaction()
                .replace(R.id.detail_holder, if (isPoints) RulesPointsFragment() else RulesServiceFragment()).commit()
    }
}
