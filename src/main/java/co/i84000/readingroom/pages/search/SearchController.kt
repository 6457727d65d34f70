/*
 * Runs a text search whose results fill a list grouped by book. Each text change cancels the
 * running SearchTask, empties the list and starts a new task limited to 30 results; each
 * SearchResultSection the task passes to didEnd becomes a collapsible section under a header for
 * its book. Tapping a header expands or collapses its matches, and tapping a match opens
 * ReadingViewController at that paragraph. The adapter is created lazily on first use and needs a
 * non-null context at that moment.
 */
package co.i84000.readingroom.pages.search

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.reading.BookAssetsManager
import co.i84000.readingroom.pages.reading.Location
import co.i84000.readingroom.pages.reading.ReadingViewController
import co.i84000.readingroom.pages.reading.SearchParagraphParam
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class SearchController: ViewController() {
    override val layoutID: Int?
        get() = R.layout.search_controller

    fun search(newText: String?) {
        if (newText.isNullOrEmpty()) return
        // Unchanged text fires no text change, so the old results are cleared here.
        clearResult()
        doSearch(newText)

        // When the box holds different text, setQuery also fires onQueryTextChange, which cancels
        // this search and starts the same one again.
        val searchView = findViewById<SearchView>(R.id.search_view)
        searchView?.setQuery(newText, false)
    }

    override fun viewDidLoad() {
        super.viewDidLoad()
        setupSubview()
    }

    private fun setupSubview()
    {
        // Returns silently if the context or a view is missing, leaving the list without an
        // adapter or the box without a listener.
        val context = context ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) ?: return
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = searchResultAdapter

        val searchView = findViewById<SearchView>(R.id.search_view) ?: return
        // search_plate is the SearchView's query field container; clearing its background removes
        // the default underline.
        searchView.findViewById<View>(R.id.search_plate)
                .setBackgroundColor(Color.TRANSPARENT)
        searchView.setIconifiedByDefault(false)
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Submitting does nothing extra because searching already happens on every text
            // change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke cancels the previous task and empties the list; erasing all text
                // leaves only the tips placeholder.
                clearResult()
                if (!newText.isNullOrEmpty()) {
                    doSearch(newText)
                }
                return true
            }
        })
    }

    private val searchResultAdapter by lazy {
        // The !! throws if this is first touched while detached; setupSubview checks context
        // before reaching it.
        SearchResultAdapter(context!!)
    }

    private fun doSearch(query: String) {
        searchResultAdapter.doSearch(query)
    }

    private fun clearResult() {
        searchResultAdapter.clearResult()
    }

    private class SearchResultAdapter(private val context: Context): GroupAdapter<GroupieViewHolder>()
    {
        /**
         * The TipsItem placeholder shows whenever the root holds no sections, that is before any
         * results and after each clear.
         */
        private val rootSection by lazy {
            val section = Section()
            section.setPlaceholder(TipsItem())
            section
        }
        init {
            // Only ResultItem and HeaderItem react in openItem; clicks on the tips placeholder do
            // nothing.
            setOnItemClickListener { item, _ ->
                openItem(item as Item)
            }
            add(rootSection)
        }

        private fun openItem(item: Item)
        {
            if (item is ResultItem) {
                // Nothing opens when no assets are found for the result's book.
                val bookAssets = BookAssetsManager.shared.getBookAssets(item.bookItem) ?: return
                // The location points at the matched paragraph by file name and id, with keywords
                // taken from the matched text.
                val location = Location(SearchParagraphParam(item.item.filename, item.item.id, 0, extractKeywords(item.item.text)))
                startFragment(context, ReadingViewController(bookAssets, location))
            } else if (item is HeaderItem) {
                item.onClick()
            }
        }

        private class TipsItem: Item()
        {
            override fun getLayout(): Int = R.layout.search_tips

            override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            }
        }

        private class HeaderItem(val bookItem: BookItem, val count: Int): Item()
        {
            override fun getLayout(): Int = R.layout.book_text_searching_header_cell

            override fun bind(viewHolder: GroupieViewHolder, position: Int) {
                val nameTextView = viewHolder.itemView.findViewById<TextView>(R.id.name_text_view)
                if (bookItem.isTantra)
                {
                    // The trailing " i" supplies a character for the warning image to replace: for
                    // "Abc" the text is "Abc i", lastIndex is 4, and the span covers only the "i".
                    val text = SpannableString("${bookItem.enTitle} i")
                    val lastIndex = text.lastIndex
                    text.setSpan(ImageSpan(nameTextView.context, R.mipmap.red_warring), lastIndex, lastIndex+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    nameTextView.text = text
                } else {
                    nameTextView.text = bookItem.enTitle
                }
                val subTitleTextView = viewHolder.itemView.findViewById<TextView>(R.id.sub_name_text_view)
                var title = "Toh ${bookItem.toh} | ${bookItem.readDurationString}"
                // Singular only for exactly one: count 1 gives " | 1 match", count 2 gives " | 2
                // matches".
                title += if(count == 1) {
                    " | $count match"
                }else{
                    " | $count matches"
                }
                subTitleTextView.text = title

                val indicatorImageView = viewHolder.itemView.findViewById<ImageView>(R.id.arrow_image_view)
                // The arrow points down while the matches are shown and right while they are
                // hidden.
                if (showChild) {
                    indicatorImageView.rotation = 90.0f
                } else {
                    indicatorImageView.rotation = 0.0f
                }
            }

            /**
             * Setting this calls notifyChanged so the header rebinds and the arrow rotation
             * updates.
             */
            var showChild = false
                set(value) {
                    field = value
                    notifyChanged()
                }

            /**
             * No-op by default; ResultSection wires it to its showOrHide.
             */
            var action: () -> (Unit) = {}
            fun onClick()
            {
                action()
            }
        }

        private class ResultItem(val item: SearchResultItem, val bookItem: BookItem): Item()
        {
            override fun getLayout(): Int = R.layout.book_text_searching_content_cell

            override fun bind(viewHolder: GroupieViewHolder, position: Int) {
                val contentTextView = viewHolder.itemView.findViewById<TextView>(R.id.content_text_view)
                val prefixTextView = viewHolder.itemView.findViewById<TextView>(R.id.prefix_text_view)
                contentTextView.text = makeReadableText(item.text)
                prefixTextView.text = item.prefix
            }
        }

        private var searchTask: SearchTask? = null

        private fun addSection(section: SearchResultSection)
        {
            rootSection.add(ResultSection(section))
        }

        fun doSearch(query: String) {
            // Only the latest task is kept, so earlier tasks are cancelled only through
            // clearResult, which both callers run first.
            searchTask = SearchTask(query = query,
                                    topK = 30u,
                                    didEnd = {
                                        addSection(it)
                                        notifyDataSetChanged()
                                    }).also {
                it.execute(null)
            }
        }

        fun clearResult()
        {
            // cancel(true) also asks the task's worker thread to be interrupted.
            searchTask?.cancel(true)
            rootSection.clear()
        }

        private class ResultSection(val section: SearchResultSection): Section()
        {
            /**
             * The section starts with just this header; its matches are added only when it is
             * expanded.
             */
            val headerItem = HeaderItem(section.bookItem, section.count)
            init {
                setHeader(headerItem)
                headerItem.action = ::showOrHide
            }

            fun showOrHide()
            {
                // An empty section means collapsed: expanding adds one ResultItem per match, and
                // collapsing clears them again, leaving the header in place.
                if (isEmpty()) {
                    for (item in section.item) {
                        add(ResultItem(item, section.bookItem))
                    }
                    headerItem.showChild = true
                } else {
                    clear()
                    headerItem.showChild = false
                }
            }
        }
    }
}
