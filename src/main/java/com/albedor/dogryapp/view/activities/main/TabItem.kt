/*
 * Defines the main screen's tabs: each entry pairs a title string resource with a factory that
 * builds its fragment, and getTabs picks which tabs are shown. AD_JOE_OFFERS builds no fragment
 * and has hasView set to false.
 */
package com.albedor.dogryapp.view.activities.main

import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.fragments.lucid.LucidLandingFragment
import com.albedor.dogryapp.view.fragments.quests.QuestsFragment
import com.albedor.dogryapp.view.fragments.shop.ShopFragment
import com.albedor.dogryapp.view.fragments.userquests.UserQuestsFragment

enum class TabItem(val textId: Int, val creator: () -> HunterBaseFragment?, val hasView: Boolean = true) {
    QUESTS(
        R.string.tab_offers, { QuestsFragment() }
    ),
    USER_QUESTS(
        R.string.tab_games, { UserQuestsFragment() }
    ),
    AD_JOE_OFFERS(
        R.string.adjoe_tab_title, { null }, false
    ),
    SURVEYS(
        R.string.lucid_tab_title, { LucidLandingFragment() }
    ),
    SHOP(
        R.string.tab_shop, { ShopFragment() }
    );

    companion object {
        /**
         * Keeps declaration order and drops SHOP and SURVEYS, so the result is QUESTS,
         * USER_QUESTS, AD_JOE_OFFERS.
         */
        fun getTabs(): List<TabItem> {
            AppPrefs.isSurveyEnabled
            return values().filter {
                when (it) {
                    SHOP, SURVEYS -> false
                    else -> true
                }
            }
        }
    }
}
