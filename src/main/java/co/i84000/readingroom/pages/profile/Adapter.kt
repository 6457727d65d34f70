/*
 * Shows finished books as one Groupie section, with a placeholder row while the section is empty.
 * reload hands book items to BookCollectionManager, and its callback replaces the section's rows
 * with detail-style items. Tapping a row opens a reading controller on the host, but only for
 * books stored locally. Every tap also logs an analytics event.
 */
package co.i84000.readingroom.pages.profile

import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.AnyGroupAdapter
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.BookDetailStyleCellModelItem
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.reading.BookAssetsManager
import co.i84000.readingroom.pages.reading.ReadingViewController

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import com.xwray.groupie.Section

internal class Adapter(val host: ViewController) : AnyGroupAdapter() {
    private val section = Section()
    private var books = listOf<BookCellModel>()

    init {
        // Groupie shows the placeholder only while the section holds no items, so an empty reload
        // result brings back the finished_empty layout.
        section.setPlaceholder(EmptyItem())
        add(section)

        setOnItemClickListener { item, view ->
            if (item is BookDetailStyleCellModelItem) {
                showModel(item.model)
            }
            // This event is logged on every click, even when the item is not a book row or nothing
            // opens.
            Firebase.analytics.logEvent("MeTab_open_fromFinished") {
                param("platform", "Android")
            }
        }
    }

    private fun showModel(model: BookCellModel) {
        // A book that is not local does nothing on tap, and a null from queryBookItem also ends
        // quietly.
        if (model.inLocal) {
            TextContentDataBase.shared.queryBookItem(model.toh)?.let { bookItem ->
                val bookAssets = BookAssetsManager.shared.getBookAssets(bookItem)
                val controller = ReadingViewController(bookAssets, null)
                host.push(controller)
            }
        }
    }

    fun reload(bookItems: List<BookItem>) {
        BookCollectionManager.shared.fetchBooks(bookItems) { models ->
            setBooks(models)
        }
    }

    private fun setBooks(value: List<BookCellModel>) {
        books = value
        // Clearing first makes each reload replace the rows rather than append to them, so
        // repeated reloads never duplicate books.
        section.clear()
        section.addAll(this.books.map {
            BookDetailStyleCellModelItem(it)
        }.toList())
    }

    class EmptyItem() : Item<GroupieViewHolder>() {
        override fun getLayout(): Int {
            return R.layout.finished_empty
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        }
    }
}
