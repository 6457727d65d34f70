/*
 * Runs a library search screen: a search view feeds an adapter that turns each query into either
 * prefix suggestions or a book search, and shows the results in a single list section. Each text
 * change calls executeSearch, which cancels the previous book search, picks a branch by prefix and
 * tags the work with a fresh task id, so only the newest results are shown. Tapping a suggestion
 * writes its text into the search view and submits it. Tapping a local book pushes an overview
 * screen whose delegate is the adapter, which then pushes a reader or pops the overview.
 */
package co.i84000.readingroom.pages.library

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.DispatchOperation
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

import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import com.xwray.groupie.Section

import java.util.UUID

/**
 * searchText seeds both the query box and the first search; null is treated as empty, which shows
 * the default suggestions.
 */
class LibraryFilterViewController(
    private val searchText: String? = null
) : ViewController() {

    override val layoutID: Int? get() {
        return R.layout.library_filter_view_controller
    }

    // Handed on by the Library tab; a filter opened elsewhere has none.
    var fullTextSearchAction: ((String) -> Unit)? = null

    override fun viewDidLoad() {
        super.viewDidLoad()
        val context = this.context ?: return
        // A missing list throws here, while a missing search view just ends setup.
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        val searchView = findViewById<SearchView>(R.id.search_view) ?: return
        // A suggestion tap sets its search text as the query with submit on, which also changes
        // the text and so reruns executeSearch.
        val adapter =
            LibraryFilteredDataAdapter(this) { title ->
            searchView.setQuery(title, true)
        }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        val backView = findViewById<View>(R.id.back_view)
        backView?.setOnClickListener { pop() }
        // Clears the background of the search_plate view inside the search view.
        val searchPlate = searchView.findViewById<View>(R.id.search_plate)
        searchPlate.setBackgroundColor(Color.TRANSPARENT)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Results already follow every text change; with an action, submitting closes the
                // filter and searches the full text for a non-blank query.
                val action = fullTextSearchAction
                if (action != null && !query.isNullOrBlank()) {
                    pop()
                    action(query)
                }
                return true
            }

            // A null text is searched as an empty string, which brings back the default
            // suggestions.
            override fun onQueryTextChange(newText: String?): Boolean {
                adapter.executeSearch(newText ?: "")
                return true
            }
        })
        val sText = searchText ?: ""
        searchView.setQuery(sText, false)
        // Runs the first search directly instead of relying on setQuery to report a text change;
        // if both run, the later task id wins.
        adapter.executeSearch(sText)
    }

    /**
     * Holds the text_view label of one suggestion row.
     */
    private class SuggestionViewHolder(view: View) : GroupieViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.text_view)

        fun set(text: String) {
            textView.text = text
        }
    }

    /**
     * title is what the row shows and searchText is what a tap enters, e.g. "Toh:number" shows but
     * enters "Toh:".
     */
    private class SuggestionItem(val title: String, val searchText: String) :
        Item<SuggestionViewHolder>() {
        override fun getLayout(): Int {
            return R.layout.library_fillter_suggestion_item_cell
        }

        override fun createViewHolder(itemView: View): SuggestionViewHolder {
            return SuggestionViewHolder(itemView)
        }

        override fun bind(viewHolder: SuggestionViewHolder, position: Int) {
            viewHolder.set(title)
        }
    }

    /**
     * Also acts as delegate for the overview screens it opens, so their select and close events
     * come back here.
     */
    private class LibraryFilteredDataAdapter(
        private val host: ViewController,
        private val suggestionItemAction: ((String) -> Unit)
    ) :
        AnyGroupAdapter(), BookOverViewViewControllerDelegate {
        private val collectionManager = BookCollectionManager.shared
        private val section = Section()
        /**
         * Id of the most recent search; callbacks that carry any other id are ignored.
         */
        private var currentTaskID: UUID? = null
        /**
         * Only book-search branches set this; executeSearch cancels it before starting new work.
         */
        private var searchOperation: DispatchOperation? = null

        init {
            // The one section is the adapter's only group; every result set replaces its content.
            this.add(section)
            this.setOnItemClickListener { item, _ ->
                if (item is BookDetailStyleCellModelItem) {
                    showModel(item.model)
                } else if (item is SuggestionItem) {
                    suggestionItemAction(item.searchText)
                }
            }
        }

        /**
         * Matches against the lowercased, trimmed text, so "  Title: Heart " becomes "title:
         * heart" and searches titles for "heart". An exact "collection:" or "category:" lists
         * names as suggestions, and text after that prefix searches by name. The exact checks must
         * come before the startsWith checks, or "category:" would search for an empty name.
         */
        fun executeSearch(searchText: String) {
            searchOperation?.cancel()
            val sText = searchText.lowercase().trim()
            if (sText.isEmpty()) {
                newTask {
                    applySuggestionItem(makeDefaultSuggestions(), it)
                }
            } else if (sText == "collection:") {
                newTask {
                    collectionManager.fetchAllCollections { cs ->
                        val items =
                            cs.map { c -> SuggestionItem("Collection:${c.name}", "Collection:${c.name}") }
                        applySuggestionItem(items, it)
                    }
                }
            } else if (sText == "category:") {
                newTask {
                    collectionManager.fetchAllCategories { cs ->
                        val items =
                            cs.map { c -> SuggestionItem("Category:${c.name}", "Category:${c.name}") }
                        applySuggestionItem(items, it)
                    }
                }
            } else if (sText.startsWith("toh:")) {
                // The rest after the prefix is trimmed again, e.g. "toh: 44" searches "44".
                val s = sText.removePrefix("toh:").trim()
                newTask {
                    searchOperation = collectionManager.searchWithToh(s) { bs ->
                        applyBookCellModel(bs, it)
                    }
                }
            } else if (sText.startsWith("title:")) {
                val s = sText.removePrefix("title:").trim()
                newTask {
                    searchOperation = collectionManager.searchWithTitle(s) { bs ->
                        applyBookCellModel(bs, it)
                    }
                }
            } else if (sText.startsWith("category:")) {
                val s = sText.removePrefix("category:").trim()
                newTask {
                    searchOperation = collectionManager.searchWithCategoryName(s) { bs ->
                        applyBookCellModel(bs, it)
                    }
                }
            } else if (sText.startsWith("collection:")) {
                val s = sText.removePrefix("collection:").trim()
                newTask {
                    searchOperation = collectionManager.searchWithCollectionName(s) { bs ->
                        applyBookCellModel(bs, it)
                    }
                }
            } else {
                // Any other text is searched as a whole by Toh or title.
                newTask {
                    searchOperation = collectionManager.searchWithTohOrTitle(sText) { bs ->
                        applyBookCellModel(bs, it)
                    }
                }
            }
        }

        // Only results carrying the latest task id are applied; older ones are dropped.
        private fun newTask(action: ((UUID) -> Unit)) {
            // Each call gets a new random id, which the action passes to its result callbacks.
            val taskID = UUID.randomUUID()
            currentTaskID = taskID
            action(taskID)
        }

        fun applyBookCellModel(models: List<BookCellModel>, taskID: UUID) {
            // A result from a superseded search is dropped here, so a slow earlier search cannot
            // overwrite newer results.
            if (taskID != currentTaskID) {
                return
            }
            // Clearing and then adding replaces the list; an empty result leaves it empty.
            section.clear()
            models.forEach { section.add(BookDetailStyleCellModelItem(it)) }
        }

        fun applySuggestionItem(items: List<SuggestionItem>, taskID: UUID) {
            if (taskID != currentTaskID) {
                return
            }
            section.clear()
            items.forEach { section.add(it) }
        }

        /**
         * Shown for a blank query, one entry per supported prefix.
         */
        private fun makeDefaultSuggestions(): List<SuggestionItem> {
            return listOf(
                SuggestionItem("Toh:number", "Toh:"),
                SuggestionItem("Title:title", "Title:"),
                SuggestionItem("Collection:name", "Collection:"),
                SuggestionItem("Category:name", "Category:")
            )
        }

        private fun showModel(model: BookCellModel) {
            // Books not held locally do nothing when tapped, as does a toh that queryBookItem
            // cannot find.
            if (!model.inLocal) {
                return
            }
            TextContentDataBase.shared.queryBookItem(model.toh)?.let {
                val vc = BookOverViewViewController(it)
                // Setting the adapter as delegate routes the overview's select and close back to
                // the two methods below.
                vc.delegate = this
                host.push(vc)
            }
        }

        override fun bookOverViewViewControllerDidSelected(
            viewController: BookOverViewViewController,
            bookAssets: BookAssets,
            location: Location?
        ) {
            // Opens the reader on top of the overview, at the given location or with none.
            viewController.push(ReadingViewController(bookAssets, location))
        }

        override fun bookOverViewViewControllerDidClose(viewController: BookOverViewViewController) {
            // Closing the overview pops it off the stack.
            viewController.pop()
        }


    }
}
