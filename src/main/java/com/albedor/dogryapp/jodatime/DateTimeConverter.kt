package com.albedor.dogryapp.jodatime

import org.joda.time.DateTime

/**
 * Gson adapter that stores a DateTime as a string in the given format.
 */
class DateTimeConverter(val format: String) : StringJsonConverter<DateTime>() {
    override fun toString(o: DateTime): String {
        return o.toString(format)
    }

    override fun fromString(o: String): DateTime {
        return o.parseDateTime(format)
    }
}
