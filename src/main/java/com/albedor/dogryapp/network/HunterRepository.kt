/*
 * Declares the hunter service's quest, shop, survey and settings calls, and HunterApi adapts a
 * Retrofit-generated Api to them. Most HunterApi methods pass the Api call straight through.
 * startQuest, appInstalled and appUninstalled build request bodies stamped with getTimestamp() and
 * reshape the replies. The companion builds the Api on RetrofitProvider's hunterOAuthRetrofit, so
 * all of these calls use that client.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.model.AppInstalled
import com.albedor.dogryapp.model.HunterSettings
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.model.ShopItem
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.model.SurveySettingsResponse
import com.albedor.dogryapp.network.model.SurveyStartResult
import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.albedor.dogryapp.view.getTimestamp
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface HunterRepository {

    fun getQuests(): Observable<List<Quest>>

    fun getUserQuest(id: Int): Observable<UserQuest>

    fun getUserQuests(): Observable<List<UserQuest>>

    fun startQuest(quest: Quest): Observable<Quest>

    fun appInstalled(pkg: String): Observable<AppInstalled>

    fun appUninstalled(pkg: String): Observable<Unit>

    fun getShopItems(): Observable<ShopItemsResponse>

    fun getHistory(): Observable<List<LevelFinished>>

    fun getSettings(): Observable<HunterSettings>

    fun publishAdvertisingID(aaid: String): Observable<Response<ResponseBody>>

    fun getSurveySettings(): Observable<SurveySettingsResponse>

    fun startSurvey(): Observable<SurveyStartResult>

    /**
     * Request body for install and uninstall reports; the checksum default calls getTimestamp()
     * each time an instance is built, so each request gets a fresh value.
     */
    class AppInstalledData(
            val package_id: String,
            val checksum: Long = getTimestamp()
    )

    data class AdvertisingID(
            val gaid: String
    )

    /**
     * Body holding only a checksum, sent when starting a quest; its default is computed per
     * instance, as in AppInstalledData.
     */
    class OnlyTimestamp(
            val checksum: Long = getTimestamp()
    )

    data class ShopItemsResponse(
            val categories: List<String>,
            val products: List<ShopItem>
    )

    /**
     * Paths that start with a slash resolve from the host root and replace any path part of the
     * client's base URL.
     */
    interface Api {
        @POST("/hunter/v5/user/attributes/gaid")
        fun publishAdvertisingID(@Body request: AdvertisingID): Observable<Response<ResponseBody>>

        @GET("/hunter/v5/quest/list")
        fun getQuests(): Observable<List<Quest>>

        // The quest id fills the {id} segment, e.g. id 7 posts to /hunter/v5/quest/start/7.
        @POST("/hunter/v5/quest/start/{id}")
        fun startQuest(@Path("id") id: Int, @Body json: OnlyTimestamp): Observable<StartQuestResponse>

        @POST("/hunter/v5/quest/user/installed")
        fun appInstalled(@Body json: AppInstalledData): Observable<AppInstalled>

        // Returns the raw Response so HunterApi can check the status code itself instead of
        // reading a body.
        @POST("/hunter/v5/quest/user/uninstalled")
        fun appUninstalled(@Body json: AppInstalledData): Observable<Response<ResponseBody>>

        @GET("/hunter/v5/quest/user/show/{id}")
        fun getUserQuest(@Path("id") id: Int): Observable<UserQuest>

        @GET("/hunter/v5/quest/user/list")
        fun getUserQuests(): Observable<List<UserQuest>>

        @GET("/v5/shop")
        fun getShopItems(): Observable<ShopItemsResponse>

        @GET("/hunter/v5/quest/user/point/history")
        fun getHistory(): Observable<List<LevelFinished>>

        @POST("/hunter/v5/settings")
        fun getSettings(): Observable<HunterSettings>

        @GET("/v5/surveys/settings")
        fun getSurveySettings(): Observable<SurveySettingsResponse>

        @POST("/v5/surveys/start")
        fun startSurvey(): Observable<SurveyStartResult>
    }

    /**
     * Only the link field is read from the start reply, and it may be null.
     */
    class StartQuestResponse(
            @SerializedName("link")
            val linkToOffer: String?
    )

    class HunterApi(
            private val api: Api
    ) : HunterRepository {
        override fun getQuests(): Observable<List<Quest>> = api.getQuests()

        override fun getUserQuest(id: Int) = api.getUserQuest(id)

        override fun getUserQuests() = api.getUserQuests()

        /**
         * Keeps the caller's quest and copies only the server's link onto it, so the result has
         * the local fields plus a linkToOffer that may be null.
         */
        override fun startQuest(quest: Quest): Observable<Quest> {
            return api.startQuest(quest.id, OnlyTimestamp())
                    .map { quest.copy(linkToOffer = it.linkToOffer) }
        }

        override fun appInstalled(pkg: String): Observable<AppInstalled> {
            return api.appInstalled(AppInstalledData(pkg))
        }

        /**
         * The lambda's value is the if expression, which is Unit, so each accepted response emits
         * Unit: a 404 emits Unit and a 503 ends the stream with an error.
         */
        override fun appUninstalled(pkg: String): Observable<Unit> {
            // Server errors (5xx) fail the stream; any other response counts as success
            return api.appUninstalled(AppInstalledData(pkg)).map {
                if (it.code() >= 500) {
                    throw Error()
                }
            }
        }

        override fun getShopItems() = api.getShopItems()

        override fun getHistory() = api.getHistory()

        override fun getSettings() = api.getSettings()

        /**
         * Wraps the id in AdvertisingID so it is sent under gaid; the Response comes back
         * unprocessed.
         */
        override fun publishAdvertisingID(aaid: String): Observable<Response<ResponseBody>> = api.publishAdvertisingID(AdvertisingID(aaid))

        override fun getSurveySettings() = api.getSurveySettings()

        override fun startSurvey() = api.startSurvey()
    }

    companion object : Provider<HunterRepository>() {
        /**
         * Each call builds a new Api and HunterApi from the shared RetrofitProvider instance.
         */
        override fun create(): HunterApi {
            val api = RetrofitProvider.get().hunterOAuthRetrofit.create(Api::class.java)
            return HunterApi(api)
        }
    }
}
