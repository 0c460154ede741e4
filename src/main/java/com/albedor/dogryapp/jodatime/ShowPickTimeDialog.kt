/*
 * Shows a 24-hour time picker set to time and passes the chosen hour and minute, with seconds
 * zero, to function.
 */
package com.albedor.dogryapp.jodatime

import android.app.TimePickerDialog
import android.content.Context
import org.joda.time.LocalTime

fun Context.showPickTimeDialog(time: LocalTime, function: (result: LocalTime) -> Unit) {
    TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { view, hour, minute ->
        function(LocalTime(hour, minute))
    }, time.hourOfDay, time.minuteOfHour, true).show()
}
