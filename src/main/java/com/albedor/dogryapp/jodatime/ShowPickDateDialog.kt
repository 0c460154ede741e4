/*
 * Shows the platform date picker at startDay and passes the pick to function, converting between
 * the picker's 0-based months and Joda's 1-based months.
 */
package com.albedor.dogryapp.jodatime

import android.app.DatePickerDialog
import android.content.Context
import org.joda.time.LocalDate

fun Context.showPickDateDialog(startDay: LocalDate, function: (result: LocalDate) -> Unit) {
    DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, pickedYear, monthOfYear, dayOfMonth ->
        function(LocalDate(pickedYear, monthOfYear + 1, dayOfMonth))
    }, startDay.year, startDay.monthOfYear - 1, startDay.dayOfMonth).show()
}
