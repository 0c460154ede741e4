/*
 * Parcels a Joda DateTime as epoch milliseconds and rebuilds it from them.
 */
package com.albedor.dogryapp.model

import android.os.Parcel
import kotlinx.android.parcel.Parceler
import org.joda.time.DateTime

object DateTimeParceler : Parceler<DateTime> {
    /**
     * The zone is not written, so only the instant survives.
     */
    override fun create(parcel: Parcel) = DateTime(parcel.readLong())

    override fun DateTime.write(parcel: Parcel, flags: Int) {
        parcel.writeLong(millis)
    }
}
