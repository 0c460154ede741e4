/*
 * Gson converter that reads and writes LocalDate as a string in the given format pattern.
 */
package com.albedor.dogryapp.jodatime

import org.joda.time.LocalDate

class DateConverter(val format: String) : StringJsonConverter<LocalDate>() {
    override fun toString(value: LocalDate): String {
        return value.toString(format)
    }

    override fun fromString(text: String): LocalDate {
        return text.parseLocalDate(format)
    }
}
