/*
 * Searches the text of one book and lists the matching paragraphs. Each change to the query text
 * clears the old results and starts a SearchTask over the book's toh. Each section the task
 * delivers is appended to the adapter's list and shown in the RecyclerView. Tapping a row hands
 * the registered listener a SearchParagraphParam built from that item's filename, its id, 0, and
 * keywords extracted from its text. A key given at construction is submitted as the first query
 * once the view loads, and destroying the view cancels the task and empties the list.
 */
package co.i84000.readingroom.pages.reading

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.search.SearchResultItem
import co.i84000.readingroom.pages.search.SearchResultSection
import co.i84000.readingroom.pages.search.SearchTask
import co.i84000.readingroom.pages.search.extractKeywords
import co.i84000.readingroom.pages.search.makeReadableText

class BookTextSearchViewController(
        private val bookAssets: BookAssets,
        private val key: String? = null
) : ViewController() {
    /**
     * Built on first use because it needs context!!, so the first access must come after a context
     * exists; every access here comes from viewDidLoad, the search callbacks or onDestroyView.
     */
    private val adapter: Adapter by lazy {
        Adapter(context!!, bookAssets).apply {
            setOnItemClickListener {
                listener(SearchParagraphParam(it.filename, it.id, 0, extractKeywords(it.text)))
            }
        }
    }
    /**
     * Starts as a no-op, so taps made before a listener is registered do nothing.
     */
    private var listener: (SearchParagraphParam) -> Unit = {}

    override val layoutID: Int? get() = R.layout.book_text_search_view_controller

    fun setOnItemClickListener(listener: (SearchParagraphParam) -> Unit) {
        this.listener = listener
    }

    override fun viewDidLoad() {
        super.viewDidLoad()
        setupSearchView()
        setupContentView()
    }

    private fun setupContentView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) ?: return
        recyclerView.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun setupSearchView() {
        val searchView = findViewById<SearchView>(R.id.search_view) ?: return
        searchView.findViewById<View>(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT)
        // Expands the search field right away instead of leaving it collapsed to an icon.
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting is consumed without extra work, because results already follow every
                // text change.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Clearing first cancels the running task, so sections from an older query are not
                // appended to the new list; empty or null text leaves the list empty.
                adapter.clearResult()
                if (newText?.isNotEmpty() == true) {
                    adapter.doSearch(newText)
                }
                return true
            }
        })
        if (key?.isNotEmpty() == true) {
            // This runs after the query listener is registered, so setting the query fires
            // onQueryTextChange and starts the search.
            searchView.setQuery(key, true)
        }
        findViewById<View>(R.id.back_view)?.setOnClickListener { pop() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the task so it stops adding sections once the view is gone.
        adapter.clearResult()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val contentTextView: TextView = view.findViewById(R.id.content_text_view)
        private val prefixTextView: TextView = view.findViewById(R.id.prefix_text_view)
        /**
         * Remembers the bound item so a tap on a recycled holder reports the current row rather
         * than an earlier one.
         */
        private var item: SearchResultItem? = null

        fun setItem(item: SearchResultItem) {
            contentTextView.text = makeReadableText(item.text)
            prefixTextView.text = item.prefix
            this.item = item
        }

        fun setOnItemClickListener(function: (SearchResultItem) -> Unit) {
            itemView.setOnClickListener {
                // A tap on a holder that was never bound is ignored.
                function(item ?: return@setOnClickListener)
            }
        }

    }

    private class Adapter(
            private val context: Context,
            private val bookAssets: BookAssets
    ) : RecyclerView.Adapter<Holder>() {
        private val data = arrayListOf<SearchResultItem>()
        private var searchTask: SearchTask? = null
        private var listener: (SearchResultItem) -> Unit = {}

        fun setOnItemClickListener(listener: (SearchResultItem) -> Unit) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return LayoutInflater.from(context).inflate(R.layout.book_text_searching_content_cell, parent, false).let {
                Holder(it)
            }.also {
                // The adapter's listener field is read at tap time, so a listener set after
                // holders are created still receives the taps.
                it.setOnItemClickListener { listener(it) }
            }
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setItem(data[position])
        }

        fun doSearch(query: String) {
            // Only the reference is replaced here; the earlier task is stopped by clearResult,
            // which onQueryTextChange calls before this method.
            searchTask = SearchTask(
                    bookAssets.toh,
                    query,
                    null,
                    { section: SearchResultSection ->
                        data.addAll(section.item)
                        // Every delivered section adds its items and refreshes the whole list, so
                        // the results grow as sections arrive.
                        notifyDataSetChanged()
                    },
                    {}
            ).also { task ->
                task.execute(null)
            }
        }

        fun clearResult() {
            // Cancels the current task, if any, before emptying the list.
            searchTask?.cancel(true)
            data.clear()
            notifyDataSetChanged()
        }
    }
}
