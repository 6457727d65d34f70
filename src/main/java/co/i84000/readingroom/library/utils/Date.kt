package co.i84000.readingroom.library.utils

import java.util.Date
import java.util.TimeZone

/** Whole days from this date to now, in the device's time zone. */
private fun Date.daysAgo(): Long {
    val zone = TimeZone.getDefault()
    fun day(millis: Long) = (millis + zone.getOffset(millis)) / (24 * 60 * 60 * 1000)
    return day(Date().time) - day(time)
}

fun Date.isToday(): Boolean = daysAgo() == 0L

fun Date.isYesterday(): Boolean = daysAgo() == 1L
