/*
 * Joda-Time helpers for today and nearby days, an inclusive day range, and parsing and formatting
 * with the two shared patterns.
 */
package com.albedor.dogryapp.jodatime

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

const val formatDayPattern = "yyyy-MM-dd"
const val formatDayTimePattern = "yyyy-MM-dd'T'HH:mm:ssZ"

val today
    get() = LocalDate()

val tomorrow
    get() = LocalDate().plusDays(1)!!

val yesterday
    get() = LocalDate().minusDays(1)!!

val now
    get() = DateTime()

/**
 * Both ends are included: the 1st to the 3rd gives three days, equal dates give one, and a start
 * after the end gives an empty list.
 */
fun listOfDays(startDate: LocalDate, endDate: LocalDate): List<LocalDate> {
    if (startDate.isAfter(endDate)) {
        return listOf()
    }

    val daysCount = Days.daysBetween(startDate, endDate).days
    return (0..daysCount).map { LocalDate(startDate).plusDays(it) }
}

fun String.parseDateTime(pattern: String = formatDayTimePattern) =
        DateTimeFormat.forPattern(pattern).withOffsetParsed().parseDateTime(this)

fun String.parseLocalDate(pattern: String = formatDayPattern) =
        DateTimeFormat.forPattern(pattern).withOffsetParsed().parseLocalDate(this)

/**
 * Gives the last millisecond of the day by stepping back 1 ms from the start of the next day.
 */
fun LocalDate.toDateTimeAtEndOfDay(): DateTime = plusDays(1).toDateTimeAtStartOfDay().minusMillis(1)

fun DateTime.toStandardString(): String {
    return this.toString(formatDayTimePattern)!!
}

fun LocalDate.toStandardString(): String {
    return this.toString(formatDayPattern)!!
}
