/*
 * Picks a background cover image for a book from a fixed list of five mipmaps, through a shared
 * singleton. The book's toh string is parsed as an integer and reduced modulo the list size. The
 * BookItem and String overloads funnel into the Int ones, and the small and normal variants
 * resolve to the same image.
 */
package co.i84000.readingroom.library.utils

import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.BookItem

class BookCoverGenerator private constructor(){
    companion object {
        val shared = BookCoverGenerator()
    }

    private val colors = mapOf("Discipline" to 0xFFC6690E,
        "Discourses" to 0xFF3A6D8D,
        "Tantra" to 0xFF335545,
        "Incantations" to 0xFF223F61,
        "Kangyur Catalogue" to 0xFF2A8368,
        "Sūtra commentary and philosophy" to 0xFF87AD14,
        "Abhidharma" to 0xFF782A2A,
        "The Buddha's previous lives" to 0xFF778593,
        "Epistles" to 0xFF486885,
        "Epistemology and logic" to 0xFFA36F6D,
        "Traditional sciences and arts" to 0xFF946029,
        "Works of Atiśa" to 0xFF962A44,
        "Tengyur catalogue" to 0xFF583F3F
    )

    private val normalImageIDs = listOf(R.mipmap.book_cover_1,
        R.mipmap.book_cover_2,
        R.mipmap.book_cover_3,
        R.mipmap.book_cover_4,
        R.mipmap.book_cover_5)

    private val colorsArray = listOf(0xFF506883,
                                        0xFF002C48,
                                        0xFFB66D36,
                                        0xFF6F2F2D,
                                        0xFF3F594A)

    fun normalBackgroundImageID(colorIndex: Int) : Int {
        // The index wraps around the list, so index 7 gives 7 % 5 = 2, the third cover.
        return normalImageIDs[colorIndex % normalImageIDs.count()]
    }

    /**
     * Delegates to the normal variant, so both sizes share one image set.
     */
    fun smallBackgroundImageID(colorIndex: Int) : Int {
        return normalBackgroundImageID(colorIndex )
    }

    fun normalBackgroundImageID(toh: String) : Int {
        // A toh that is not a plain integer, such as 1-2, falls back to index 0, while 44 gives 44
        // % 5 = 4, the last cover.
        val colorIndex = toh.toIntOrNull() ?: 0
        return normalBackgroundImageID(colorIndex )
    }

    fun smallBackgroundImageID(toh: String) : Int {
        val colorIndex = toh.toIntOrNull() ?: 0
        return smallBackgroundImageID(colorIndex )
    }

    fun smallBackgroundImageID(book: BookItem) : Int {
        return smallBackgroundImageID(book.toh)
    }

    fun normalBackgroundImageID(book: BookItem) : Int {
        return normalBackgroundImageID(book.toh)
    }
}
