/*
 * Uploads a batch of usage records and returns the finished levels that the server reports.
 * TrackingApi wraps the list in a TrackingReport and returns the Api's Observable as is. Unlike
 * the other repositories, it makes no isSuccessful check of its own.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.UsageRecord
import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.albedor.dogryapp.view.getTimestamp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TrackingRepository {

    fun updateInfo(report: List<UsageRecord>) : Observable<List<LevelFinished>>

    class TrackingApi(private val api: Api) : TrackingRepository {

        override fun updateInfo(report: List<UsageRecord>): Observable<List<LevelFinished>> {
            return api.logUsage(TrackingReport(report))
        }
    }

    interface Api {
        @Headers("Quiet: true")
        @POST("hunter/v5/quest/user/app/log")
        fun logUsage(@Body report: TrackingReport): Observable<List<LevelFinished>>
    }

    /**
     * This is a plain class, not a data class. checksum is computed by getTimestamp() when the
     * report is constructed.
     */
    class TrackingReport(
            val log: List<UsageRecord>,
            val checksum: Long = getTimestamp()
    )

    companion object : Provider<TrackingRepository>() {

        override fun create(): TrackingApi {
            val api = RetrofitProvider.get().hunterOAuthRetrofit.create(Api::class.java)
            return TrackingApi(api)
        }
    }
}
