package com.albedor.dogryapp.jodatime

import org.joda.time.LocalDate

/**
 * Gson adapter that stores a LocalDate as a string in the given format.
 */
class DateConverter(val format: String) : StringJsonConverter<LocalDate>() {
    override fun toString(o: LocalDate): String {
        return o.toString(format)
    }

    override fun fromString(o: String): LocalDate {
        return o.parseLocalDate(format)
    }
}
