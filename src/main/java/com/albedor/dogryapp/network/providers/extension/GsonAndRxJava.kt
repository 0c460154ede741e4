/*
 * Registers the converters and call adapter that this app's Retrofit clients use, so that plain
 * string and primitive bodies and JSON bodies decode and calls can return RxJava 2 types.
 */
package com.albedor.dogryapp.network.providers.extension

import com.albedor.dogryapp.utills.globalGson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

fun Retrofit.Builder.addConverters(): Retrofit.Builder {
    // Retrofit tries converter factories in the order they were added, so scalars come first and
    // Gson, using the shared globalGson, handles the remaining types.
    return this.addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(globalGson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
}
