/*
 * Writes debug-level messages to logcat under one fixed tag.
 */
package co.i84000.readingroom.library.utils

import android.util.Log

private const val tag = "debugPrint"

fun debugPrint(message: String) {
    Log.d(tag, message)
}
