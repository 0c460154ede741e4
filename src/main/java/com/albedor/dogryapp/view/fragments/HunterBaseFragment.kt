/*
 * Presenter-backed fragment that also carries a name used for analytics.
 */
package com.albedor.dogryapp.view.fragments

import androidx.annotation.LayoutRes

abstract class HunterBaseFragment(
    val analyticsName: String,
    @LayoutRes layoutId: Int
) : BaseFragmentWithPresenter(layoutId)
