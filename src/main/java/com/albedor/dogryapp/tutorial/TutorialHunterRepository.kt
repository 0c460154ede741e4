/*
 * Implements HunterRepository with fixed in-memory answers, so the tutorial screens run without
 * network calls. Quests and user quests come from the constructor lists. Most other methods emit
 * one constant value and complete. startQuest and appInstalled complete without emitting. Shop
 * items are rebuilt on every call, with images loaded from bundled assets.
 */
package com.albedor.dogryapp.tutorial

import com.albedor.dogryapp.model.AppInstalled
import com.albedor.dogryapp.model.HunterSettings
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.model.SurveySettingsResponse
import com.albedor.dogryapp.network.model.SurveyStartResult
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.R
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

// Serves canned data while the tutorial is shown.
class TutorialHunterRepository(private val quests: List<Quest>, private val userQuests: List<UserQuest>): HunterRepository {
    /**
     * Emits the same settings object each time: true followed by six zeros.
     */
    override fun getSurveySettings(): Observable<SurveySettingsResponse> = Observable.just(
        SurveySettingsResponse(true, 0, 0, 0, 0, 0, 0)
    )

    /**
     * Emits a successful Retrofit response with a null body, and aaid is not used.
     */
    override fun publishAdvertisingID(aaid: String): Observable<Response<ResponseBody>> {
        return Observable.just(Response.success(null))
    }

    override fun getQuests(): Observable<List<Quest>> = Observable.just(quests)

    /**
     * The id is ignored and the first user quest is always returned. If userQuests is empty,
     * first() throws NoSuchElementException when this method is called, because the argument to
     * Observable.just is evaluated first. The error is thrown directly rather than delivered
     * through onError.
     */
    override fun getUserQuest(id: Int): Observable<UserQuest> = Observable.just(userQuests.first())

    override fun getUserQuests(): Observable<List<UserQuest>> = Observable.just(userQuests)

    /**
     * Subscribers receive onComplete but no Quest, so any code waiting for the started quest never
     * runs.
     */
    override fun startQuest(quest: Quest): Observable<Quest> {
        return Observable.empty()

    }

    override fun appInstalled(pkg: String): Observable<AppInstalled> {
        return Observable.empty()
    }

    /**
     * Unlike appInstalled, this emits one Unit, so onNext handlers still fire.
     */
    override fun appUninstalled(pkg: String): Observable<Unit> {
        return Observable.just(Unit)
    }

    /**
     * Each item's last argument uses only tokens that appear in tokenList ("A" and "B"). The sixth
     * item takes its title from string resources through globalContext, so that context must be
     * set before this method is called.
     */
    override fun getShopItems(): Observable<HunterRepository.ShopItemsResponse> {
        val tokenList = listOf("A", "B")
        val items = listOf(
            ShopItem(
                1,
                "$5 Steam Gift Card",
                2699,
                "file:///android_asset/tutorial_images/steam5usd.jpg",
                12,
                true,
                true,
                true,
                listOf("A", "B")
            ),
            ShopItem(
                2,
                "$10 Steam Gift Card",
                5199,
                "file:///android_asset/tutorial_images/steam10usd.jpg",
                12,
                true,
                false,
                true,
                listOf("A")
            ),
            ShopItem(
                3,
                "PayPal 5€",
                2999,
                "file:///android_asset/tutorial_images/paypal5eur.jpg",
                12,
                true,
                true,
                false,
                listOf("B")
            ),
            ShopItem(
                4,
                "PlayStation Network Card (PSN) 10 USD (USA)",
                55999,
                "file:///android_asset/tutorial_images/psn10usd.jpg",
                12,
                true,
                true,
                false,
                listOf("B")
            ),
            ShopItem(
                5,
                "Prepaid Mastercard €10",
                6199,
                "file:///android_asset/tutorial_images/mastercard10eur.jpg",
                12,
                true,
                true,
                false,
                listOf("B")
            ),
            ShopItem(
                6,
                globalContext.getString(R.string.tutorial_store_xbox_live),
                6199,
                "file:///android_asset/tutorial_images/xboxStore.png",
                12,
                true,
                true,
                false,
                listOf("B")
            )
        )
        return Observable.just(HunterRepository.ShopItemsResponse(tokenList, items))
    }

    /**
     * Emits one empty list rather than completing with no value, so subscribers still get an
     * onNext.
     */
    override fun getHistory(): Observable<List<LevelFinished>> {
        return Observable.just(emptyList())
    }

    override fun getSettings(): Observable<HunterSettings> {
        return Observable.just(HunterSettings(3))
    }

    /**
     * Returns the same fixed SurveyStartResult on every call, and no request is made.
     */
    override fun startSurvey(): Observable<SurveyStartResult> {
        return Observable.just(
            SurveyStartResult("https://www.samplicio.us/s/default.aspx?sid=SURVEY_ID&pid=PANELIST_ID&clid=15&mid=MEMBER_ID&42=32&43=1&2189=3&12361=00180&12435=1&12436=2&14887=18&15297=4&hash=SIGNATURE_HASH")
        )
    }
}
