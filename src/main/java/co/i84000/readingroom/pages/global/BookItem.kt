/*
 * Room entity for rows of the book_items table, keyed by toh, that keeps the raw json next to the
 * columns the book lists need.
 */
package co.i84000.readingroom.pages.global

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import co.i84000.readingroom.library.utils.defaultJson

import kotlinx.serialization.decodeFromString

@Entity(tableName = "book_items")
data class BookItem(
        @NonNull
        @ColumnInfo(name = "json")
        val json: String,
        @PrimaryKey
        val toh: String,
        val tohText: String,
        val category: String,
        val isTantra: Boolean,
        val enTitle: String,
        val readDuration: Int,
        val updatedTime: Long,
        val index: Long,
        val firstPublished: Long,
) {
     /**
      * Decodes json into a BookDescription and returns null instead of throwing when the text is
      * malformed.
      */
     fun makeBookDescription(): BookDescription? {
        return try {
            defaultJson.decodeFromString<BookDescription>(json)
        } catch (e: Throwable) {
            null
        }
    }
    /**
     * Durations under 60 stay in minutes. Otherwise the hours round up only when the remainder is
     * over 30: 45 gives "45 min", 95 gives "2 hr" and 90 gives "1 hr".
     */
    val readDurationString: String
        get() {
            return when {
                readDuration < 60 -> {
                    "$readDuration min"
                }
                readDuration % 60 > 30 -> {
                    "${readDuration / 60 + 1} hr"
                }
                else -> {
                    "${readDuration / 60} hr"
                }
            }
        }

}
