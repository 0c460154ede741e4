/*
 * Gson converter for DateTime strings in the given pattern; parsing keeps the offset written in
 * the text.
 */
package com.albedor.dogryapp.jodatime

import org.joda.time.DateTime

class DateTimeConverter(val format: String) : StringJsonConverter<DateTime>() {
    override fun toString(value: DateTime): String {
        return value.toString(format)
    }

    override fun fromString(text: String): DateTime {
        return text.parseDateTime(format)
    }
}
