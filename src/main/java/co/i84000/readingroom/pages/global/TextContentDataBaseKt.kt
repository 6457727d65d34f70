@file:JvmName("TextContentDataBaseKt")

package co.i84000.readingroom.pages.global

import android.database.Cursor
import androidx.core.database.getStringOrNull

/**
 * Steps from the current position. A fresh cursor starts before the first row, so every row is
 * visited.
 */
fun Cursor.enumerate(closure: (Cursor) -> Unit) {
    while (moveToNext()) {
        closure(this)
    }
}

/**
 * A NULL column yields "".
 */
fun Cursor.getStringOrEmpty(index: Int): String = getStringOrNull(index) ?: ""

internal fun getVersionName(): String {
    val context = applicationContext
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
