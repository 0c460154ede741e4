package com.albedor.dogryapp.network

import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.albedor.dogryapp.view.getTimestamp
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface RegisterRepository {

    /**
     * Registers this device for the logged-in user. The Boolean tells whether the server accepts
     * the device.
     */
    fun register(): Observable<Boolean>

    /**
     * The ids come from DeviceData; serial is null when the device reports none.
     */
    class DeviceRegisterRequest(
            @SerializedName("device_id")
            val deviceId: String,
            val serial: String?,
            @SerializedName("android_id")
            val androidId: String,
            val checksum: Long = getTimestamp()
    )

    class DeviceRegisterResponse(
            @SerializedName("accepted")
            val isAccepted: Boolean
    )

    interface Api {
        @POST("/hunter/v5/device/register")
        fun register(@Body request: DeviceRegisterRequest): Observable<DeviceRegisterResponse>
    }

    class RegisterApi(private val api: Api) : RegisterRepository {
        override fun register(): Observable<Boolean> =
                api.register(DeviceRegisterRequest(deviceIdSha, serial, androidId)).map { it.isAccepted }
    }

    companion object : Provider<RegisterRepository>() {
        override fun create(): RegisterApi {
            val api = RetrofitProvider.get().hunterOAuthRetrofit.create(Api::class.java)
            return RegisterApi(api)
        }
    }
}
