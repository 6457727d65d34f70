/*
 * Mutable flags for a book's status: reading now, wanted, finished.
 */
package co.i84000.readingroom.pages.global

class BookReadingState(
    var isReadingNow: Boolean,
    var isWantToRead: Boolean,
    var isFinished: Boolean,
)
