/*
 * Holds a player's profile and balances as an immutable value. It is built either from the network
 * user response through the secondary constructor or from a fixed sample instance in the companion
 * object.
 */
package com.albedor.dogryapp.model

import com.albedor.dogryapp.network.UserRepository

data class User(
    val id: Int,
    val email: String,
    val name: String,
    val image: String,

    val pkt: Int,
    val gems: Int,
    val experience: Int,
    val level: Int,

    val testGroup: Int,
    val surveyEnabled: Boolean,
    val langShort: String
) {

    companion object {
        /**
         * Created on first access and reused afterwards; every field is a fixed sample value.
         */
        val fake: User by lazy {
            User(
                id = 0,
                email = "player@mail.example",
                name = "Test Player",
                image = "https://i.ytimg.com/vi/PmVr-MvHuGM/hqdefault.jpg",
                pkt = 1000,
                gems = 10000,
                experience = 0,
                level = 1,
                testGroup = 0,
                surveyEnabled = true,
                langShort = "US"
            )
        }
    }

    /**
     * Maps the response field by field: gems comes from gems_balance, a null ab_test_group becomes
     * -1, and only the short language code is kept.
     */
    constructor(response: UserRepository.UserDataResponse) : this(
        id = response.id,
        email = response.email,
        name = response.name,
        image = response.image,
        pkt = response.pkt,
        gems = response.gems_balance,
        experience = response.experience,
        level = response.level,
        testGroup = response.ab_test_group ?: -1,
        surveyEnabled = response.survey_enabled,
        langShort = response.lang.short
    )

}
