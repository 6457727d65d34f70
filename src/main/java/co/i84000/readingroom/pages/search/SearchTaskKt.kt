@file:JvmName("SearchTaskKt")

package co.i84000.readingroom.pages.search

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Range

import androidx.core.content.ContextCompat

import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.applicationContext

// Matches are wrapped in 〔 and 〕 by the search snippets
fun extractKeywords(text: String): List<String> {
    // Text after a closing marker keeps accumulating until the next opening marker clears it. For
    // example, "a 〔om〕 b" gives ["om"].
    val result = mutableListOf<String>()
    var word = ""
    for (char in text) {
        when (char) {
            '〔' -> {
                word = ""
            }
            '〕' -> {
                result.add(word)
            }
            else -> {
                word += char
            }
        }
    }
    return result
}
/**
 * Strips the markers and colours each match. For example, "a〔om〕b" gives "aomb" with a span over 1
 * until 3.
 */
fun makeReadableText(text: String): SpannableString {
    val indices = mutableListOf<Range<Int>>()
    var lower = 0
    var unmarkedText = ""
    // Only unmarked characters are counted, so offsets index into unmarkedText.
    var i = 0
    for (char in text) {
        when (char) {
            '〔' -> {
                lower = i
            }
            '〕' -> {
                // i is already past the match, which suits the exclusive span end.
                indices.add(Range(lower, i))
            }
            else -> {
                i++
                unmarkedText += char
            }
        }
    }
    val result = SpannableString(unmarkedText)
    for (index in indices) {
        result.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.theme_dark)),
            index.lower,
            index.upper,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return result
}
