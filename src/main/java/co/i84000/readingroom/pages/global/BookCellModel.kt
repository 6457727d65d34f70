/*
 * Holds display data for one book cell, plus a derived, readable reading-time label.
 */
package co.i84000.readingroom.pages.global

data class BookCellModel(
    val toh: String,
    val tohText: String,
    val isTantra: Boolean,
    val index: Long,
    val title: String,
    val readDuration: Int,
    val updatedTime: Long,
    val url: String? = null,
    val hasNew: Boolean,
    val inLocal: Boolean,
    val isComingSoon: Boolean,
    val firstPublished: Long
) {
    /**
     * Under 60 minutes shows minutes; otherwise hours round down unless the remainder exceeds 30:
     * 45 gives "45 min", 90 gives "1 hr", 95 gives "2 hr".
     */
    val readDurationString: String
        get() = if (readDuration < 60) "$readDuration min" else if (readDuration % 60 > 30) "${(readDuration / 60) + 1} hr" else "${readDuration / 60} hr"
}
