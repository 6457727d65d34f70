/*
 * Exposes one app-wide private preferences file, opened lazily from the global application context
 * on first use, through defaultSharedPreferences.
 */
package co.i84000.readingroom.library.storage

import android.content.Context
import android.content.SharedPreferences
import co.i84000.readingroom.pages.global.applicationContext

/**
 * App-wide preferences file, opened lazily on first access.
 */
private val sharedPreferences: SharedPreferences by lazy { applicationContext.getSharedPreferences("co.84000.readingroom.shared", Context.MODE_PRIVATE) }
fun defaultSharedPreferences(): SharedPreferences = sharedPreferences
