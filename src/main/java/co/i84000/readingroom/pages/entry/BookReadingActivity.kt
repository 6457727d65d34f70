/*
 * Opens a book from a link URI. The last path segment gives a Toh number, the text database finds
 * that book, the assets manager gives its assets, and a ReadingViewController at that link's
 * location is added to the container. If any of these steps finds nothing, this activity closes
 * and MainActivity opens instead.
 */
package co.i84000.readingroom.pages.entry

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.startActivity
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.reading.BookAssets
import co.i84000.readingroom.pages.reading.BookAssetsManager
import co.i84000.readingroom.pages.reading.Location
import co.i84000.readingroom.pages.reading.ReadingViewController
import co.i84000.readingroom.pages.reading.UniversalLinkParams

class BookReadingActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.book_reading_activity)

        // The reader is built only when the container is empty, so after recreation the restored
        // fragment is kept and no second copy is added.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            handleIntent(intent, supportFragmentManager, R.id.fragment_container)
        }
    }

    // Takes the Toh number out of a last path segment like "toh123.html"
    private fun fetchToh(uri: Uri): String? {
        // A URI with no last segment becomes "", which fails the prefix test. The match ignores
        // case but the slice keeps it, so "TOH123.HTML" drops three characters at the front and
        // five at the end to give "123".
        val path = uri.lastPathSegment ?: ""
        return if (path.lowercase().startsWith("toh") && path.lowercase().endsWith(".html"))
            path.drop(3).dropLast(5)
        else null
    }

    private fun fetchBookAssets(toh: String): BookAssets? {
        val book = TextContentDataBase.shared.queryBookItem(toh)
        // This is null when the database has no book for this Toh; otherwise it is whatever the
        // assets manager returns.
        return book?.let { BookAssetsManager.shared.getBookAssets(it) }
    }

    private fun handleIntent(intent: Intent?, fm: FragmentManager, id: Int) {
        intent?.data?.let { uri ->
            fetchToh(uri)?.let { toh ->
                fetchBookAssets(toh)?.let { assets ->
                    val params = UniversalLinkParams(toh, uri.toString())
                    val location = Location(params)
                    val rvc = ReadingViewController(assets, location)
                    fm.beginTransaction()
                        .add(R.id.fragment_container, rvc)
                        .commit()
                    // Returning here skips the fallback below, so the fallback runs only when the
                    // URI, Toh, book or assets step came back null.
                    return
                }
            }
        }

        finish()
        startActivity(MainActivity::class)
    }

}
