@file:JvmName("DateKt")

package co.i84000.readingroom.library.utils

import android.text.format.DateUtils
import java.util.Date

fun Date.isToday(): Boolean = DateUtils.isToday(time)

fun Date.isYesterday(): Boolean = DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)

@JvmName("isTodayDate")
fun isToday(date: Date): Boolean = date.isToday()

@JvmName("isYesterdayDate")
fun isYesterday(date: Date): Boolean = date.isYesterday()
