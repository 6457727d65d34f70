/*
 * Shows the library's books as one grouped section under a row of category tabs, and sends taps on
 * a book to the right screen. Loading starts in init and runs again whenever the collection
 * manager reports a change: categories are fetched, the tabs are rebuilt with a leading "All
 * Texts" entry, and then the non-tantra books are fetched. Selecting a tab fetches that category's
 * books, and changing sortType re-sorts the list already held. Both paths end in setBooks, the
 * only method that fills the section.
 */
package co.i84000.readingroom.pages.library

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import co.i84000.readingroom.library.utils.go84000AppInfoPage
import co.i84000.readingroom.pages.global.AnyGroupAdapter
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.BookDetailStyleCellModelItem
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.reading.BookAssets
import co.i84000.readingroom.pages.reading.BookOverViewViewController
import co.i84000.readingroom.pages.reading.BookOverViewViewControllerDelegate
import co.i84000.readingroom.pages.reading.Location
import co.i84000.readingroom.pages.reading.ReadingViewController
import com.google.android.material.tabs.TabLayout
import com.xwray.groupie.Section

internal class LibraryFilteredDataAdapter(private val tabLayout: TabLayout, private val host: ViewController) : AnyGroupAdapter(), BookOverViewViewControllerDelegate {

    private val collectionManager = BookCollectionManager.shared
    /**
     * Assigning a new order re-sorts the books already held and rebuilds the rows at once, with no
     * new fetch.
     */
    var sortType: SortListViewController.SortType = SortListViewController.SortType.DATE
        set(value) {
            field = value
            setBooks(this.books)
        }
    /**
     * Holds the last list passed to setBooks, already sorted, so a sort change can be applied
     * without fetching again.
     */
    private var books: List<BookCellModel> = listOf()
    private val section = Section()

    init {
        add(section)
        reloadData()
        // Each reported change repeats the whole load, so the tabs are rebuilt and the list goes
        // back to the all-texts set, whatever tab was chosen before.
        collectionManager.addCollectionChangedListener {
            this.reloadData()
        }

        setOnItemClickListener{ item, _ ->
            if (item is BookDetailStyleCellModelItem) {
                this.showModel(item.model)
            }
        }

    }

    private fun reloadData() {
        // The book fetch is nested inside the category callback, so the tabs exist before the
        // first list arrives.
        collectionManager.fetchAllCategories {
            val list = mutableListOf("All Texts")
            list.addAll(it.map { it.name })
            resetTabLayout(list)
            collectionManager.fetchAllNotTantraBooks {
                this.setBooks(it)
            }

        }
    }

    private fun resetTabLayout(categories: List<String>) {
        // The last reload's listener goes first, so one tap fetches once.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        for (s in categories) {
            val tab = tabLayout.newTab()
            tabLayout.addTab(tab)
            tab.text = s
        }
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first added tab starts no fetch; reselecting the current tab also does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    this@LibraryFilteredDataAdapter.categoryDidSet(tab.text.toString(), tab)
                }
            }
        })
    }

    private fun categoryDidSet(category: String, tab: TabLayout.Tab) {
        // Position 0 is always the "All Texts" entry that reloadData puts first, so it is matched
        // by place rather than by label; every other tab's text is passed on as the category name.
        if (tab.position == 0) {
            collectionManager.fetchAllNotTantraBooks {
                this@LibraryFilteredDataAdapter.setBooks(it)
            }
        }
        else {
            collectionManager.fetchBooks(category) {
                this@LibraryFilteredDataAdapter.setBooks(it)
            }
        }
    }

    /**
     * Replaces every row: three models give exactly three rows, and an empty list leaves the
     * section empty.
     */
    internal fun setBooks(value: List<BookCellModel>) {
        books = sort(value)
        section.clear()
        section.addAll(books.map{BookDetailStyleCellModelItem(it)})
    }

    private fun sort(models: List<BookCellModel>) : List<BookCellModel> {
        return when(sortType) {
            SortListViewController.SortType.TOH -> models.sortedWith(TohSort)
            SortListViewController.SortType.DATE -> models.sortedWith(TimeSort)
            SortListViewController.SortType.READING -> models.sortedWith(ReadingTimeSort)
        }
    }

    /**
     * The cases are checked in order. A local book opens its overview only if the database still
     * returns an item for its toh, and otherwise nothing happens. A coming-soon book opens its
     * url, if it has one, in an external viewer. Any other book leads to an upgrade prompt.
     */
    private fun showModel(model: BookCellModel) {
        if (model.inLocal) {
            val item = TextContentDataBase.shared.queryBookItem(model.toh)
            if (item != null) {
                val controller = BookOverViewViewController(item)
                controller.delegate = this@LibraryFilteredDataAdapter
                host.push(controller)
            }
        }
        else if (model.isComingSoon){
            model.url?.let { go(it) }
        }
        else {
            showNewTextAvailable()
        }
    }

    private fun go(urlString: String){
        val uri = Uri.parse(urlString)
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW).data = uri
        // If the host has no context, no activity is started.
        host.context?.startActivity(intent)
    }

    private fun showNewTextAvailable() {
        val builder = AlertDialog.Builder(this.host.context)
        builder.setMessage("The text is available in the latest version, click to upgrade.")
        builder.setPositiveButton("Go") { _, _ ->
            go84000AppInfoPage(host.context!!)
        }
        builder.setNegativeButton("Cancel", null)

        val dialog = builder.create()

        dialog.show()

        // The buttons can only be looked up after show(), because the dialog creates them then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }

    private object TohSort : Comparator<BookCellModel> {
        override fun compare(l: BookCellModel, r: BookCellModel): Int {
            return l.index.compareTo(r.index)
        }
    }

    private object TimeSort : Comparator<BookCellModel> {
        override fun compare(l: BookCellModel, r: BookCellModel): Int {
            // The operands are swapped so the order is descending: for values 5 and 9, the 9 is
            // compared against the 5, the result is positive, and the 9 book comes first.
            return r.firstPublished.compareTo(l.firstPublished)
        }
    }

    private object ReadingTimeSort : Comparator<BookCellModel> {
        override fun compare(l: BookCellModel, r: BookCellModel): Int {
            // Sorts from shortest to longest duration; ties keep their fetched order because
            // sortedWith is stable.
            return l.readDuration.compareTo(r.readDuration)
        }
    }

    /**
     * Choosing a place in the overview opens the reader on top of it, at the given location, or
     * with none when it is null.
     */
    override fun bookOverViewViewControllerDidSelected(viewController: BookOverViewViewController, bookAssets: BookAssets, location: Location?) {
        viewController.push(ReadingViewController(bookAssets, location))
    }

    override fun bookOverViewViewControllerDidClose(viewController: BookOverViewViewController) {
        viewController.pop()
    }
}
