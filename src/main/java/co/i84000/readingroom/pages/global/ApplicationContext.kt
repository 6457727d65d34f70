/*
 * Exposes the app's Context as a top-level property, read from ReadingRoomApplication on every
 * access.
 */
package co.i84000.readingroom.pages.global

import android.content.Context

import co.i84000.readingroom.pages.entry.ReadingRoomApplication

val applicationContext: Context
    get() = ReadingRoomApplication.applicationContext
