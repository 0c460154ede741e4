/*
 * Navigation contract: shows a fragment, switches the selected tab, exposes a reload-required
 * stream and requests a user-data refresh.
 */
package com.albedor.dogryapp.view.activities.main

import com.albedor.dogryapp.view.fragments.HunterBaseFragment

import io.reactivex.Observable

interface HunterNavigator {
    fun showFragment(fragment: HunterBaseFragment)
    fun changeTabSelected(tab: TabItem)
    fun onReloadRequired(): Observable<Boolean>
    fun onRefreshUserData()
}
