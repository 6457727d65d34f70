/*
 * Shows a book's navigation screen, where one RecyclerView switches between the table of contents
 * and the user's bookmarks and quotes for that book as the tabs change. Tapping a row, or choosing
 * a location in the book overview pushed from the info image, is passed to OnItemSelectedListener
 * as a Location, or as null when a highlight holds no bookmark or quote. The contents list is
 * loaded once, off the main queue, when its adapter is first built. The highlights list reloads
 * each time its adapter is attached and whenever the bookmark or quote observables emit, and stops
 * listening when the adapter is detached. A long press on a highlight opens an action sheet to
 * share it or delete it.
 */
package co.i84000.readingroom.pages.reading

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.disposedBy
import co.i84000.readingroom.library.utils.DisposeBag
import co.i84000.readingroom.library.utils.isToday
import co.i84000.readingroom.library.utils.isYesterday
import co.i84000.readingroom.library.utils.subscribe
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.profile.Highlight
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat

/**
 * currentContentsItem may be null and is only used to bold the contents row whose anchor matches
 * it.
 */
class ContentsViewController(
    private val bookAssets: BookAssets,
    private val currentContentsItem: ContentsItem?
) : ViewController(), BookOverViewViewControllerDelegate {

    interface OnItemSelectedListener {
        fun onContentSelected(location: Location?)
    }

    /**
     * With no listener set, every selection on this screen is dropped.
     */
    var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * Resolved on first use, after the layout exists; it is null if the layout lacks the view, so
     * every use is null-safe, while a missing context throws.
     */
    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@ContentsViewController.context!!, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Built on the first showContents call, which starts its background load; the same instance is
     * reused on every tab switch, so contents are read only once.
     */
    private val contentsAdapter by lazy {
        ContentsAdapter(context!!, bookAssets, currentContentsItem).apply {
            setOnItemClickListener {
                onItemSelectedListener?.onContentSelected(Location(it))
            }
        }
    }

    /**
     * Not built until the highlights tab is first chosen.
     */
    private val bookmarksAdapter by lazy {
        HighlightAdapter(context!!, childFragmentManager, bookAssets).apply {
            setOnItemClickListener {
                // A highlight is either a bookmark or a quote; its stored position becomes the
                // Location, and null is sent when that part is absent.
                if (it.isBookMark) {
                    it.bookmark?.bookmark?.let {
                        onItemSelectedListener?.onContentSelected(Location(it))
                    } ?: onItemSelectedListener?.onContentSelected(null)
                } else {
                    it.bookQuote?.quote?.let {
                        onItemSelectedListener?.onContentSelected(Location(it))
                    } ?: onItemSelectedListener?.onContentSelected(null)
                }
            }
        }
    }

    override val layoutID: Int? get() = R.layout.contents_view_controller

    /**
     * Contents are shown first so the list matches the first tab, which TabLayout selects by
     * default.
     */
    override fun viewDidLoad() {
        super.viewDidLoad()
        setupButtons()

        showContents()
    }

    private fun setupButtons() {
        // A missing toolbar returns before the info image and tabs are wired.
        val toolbar = findViewById<Toolbar?>(R.id.tool_bar) ?: return

        toolbar.setNavigationOnClickListener {pop()}
        toolbar.title = bookAssets.bookItem.enTitle

        // A missing info image also returns before the tab listener is added, so the list would
        // then stay on contents.
        findViewById<View?>(R.id.info_page_image_view)?.apply {

            setOnClickListener {
                // If the book item can't be found, the tap does nothing.
                TextContentDataBase.shared.queryBookItem(bookAssets.toh)?.let {
                    BookOverViewViewController(it, true).apply {
                        // Setting the delegate routes the overview's close and selection back to
                        // the two callbacks below.
                        delegate = this@ContentsViewController
                    }.also {
                        push(it)
                    }
                }
            }
        } ?: return

        findViewById<TabLayout?>(R.id.tab_layout)?.apply {
            addOnTabSelectedListener(
                object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                    // First tab shows the table of contents, any other shows highlights
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // The elvis binds before ==, so a null tab counts as position 0 and shows
                        // contents.
                        if (tab?.position ?: 0 == 0) {
                            showContents()
                        } else {
                            showBookmarks()
                        }
                    }

                    // Reselecting a tab keeps the list already shown.
                    override fun onTabReselected(tab: TabLayout.Tab?) = Unit
                    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

                }
            )
        } ?: return
    }

    private fun showContents() {
        recyclerView?.adapter = contentsAdapter
    }

    /**
     * Swapping adapters detaches the old one, so leaving this tab ends the highlight
     * subscriptions, and coming back re-subscribes and reloads.
     */
    private fun showBookmarks() {
        recyclerView?.adapter = bookmarksAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the shown list ends the highlights' subscriptions when the screen closes.
        recyclerView?.adapter = null
    }

    override fun bookOverViewViewControllerDidClose(viewController: BookOverViewViewController) {
        viewController.pop()
    }

    override fun bookOverViewViewControllerDidSelected(
        viewController: BookOverViewViewController,
        bookAssets: BookAssets,
        location: Location?
    ) {
        // The overview is popped before the location is forwarded, so the listener handles it just
        // like a tapped contents row.
        viewController.pop()
        onItemSelectedListener?.onContentSelected(location)
    }

    private class ContentsViewContextsCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.text_view)
        val prefixTextView: TextView = view.findViewById(R.id.prefix_text_view)
        /**
         * Kept so the click and the bold check use the item last bound to this recycled view.
         */
        private var item: ContentsItem? = null

        fun setItem(item: ContentsItem) {
            textView.text = item.text
            prefixTextView.text = item.prefix
            this.item = item
        }

        /**
         * Both branches set the typeface, because holders are reused and a row bolded for one item
         * must be reset for the next.
         */
        fun setCurrentContentsItem(item: ContentsItem?) {
            if (item?.anchor == this.item?.anchor) {
                textView.typeface = Typeface.DEFAULT_BOLD
            } else {
                textView.typeface = Typeface.DEFAULT
            }
        }

        fun setOnItemClickListener(listener: (PageContentParams) -> Unit) {
            itemView.setOnClickListener {
                // A tap before any item is bound is ignored.
                val item = item ?: return@setOnClickListener
                listener(item.makePageContentParams())
            }
        }
    }

    private class ContentsAdapter(
        private val context: Context,
        private val bookAssets: BookAssets,
        private val currentContentsItem: ContentsItem?
    ) : RecyclerView.Adapter<ContentsViewContextsCellHolder>() {
        /**
         * The default no-op means clicks before a listener is set are ignored.
         */
        private var listener: (PageContentParams) -> Unit = {}

        init {
            // The contents are read on the global queue; data and the change notice are then set
            // on the main queue, where the RecyclerView is updated.
            DispatchQueue.global.async {
                val contents = bookAssets.contents
                DispatchQueue.main.async {
                    data = contents
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * data is declared after the init block, so its empty initializer runs after init; the
         * loaded list is assigned later from the main queue, so that initializer does not
         * overwrite it. Until then the count is 0.
         */
        var data = listOf<ContentsItem>()

        fun setOnItemClickListener(listener: (PageContentParams) -> Unit) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentsViewContextsCellHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.contents_view_contexts_cell, parent, false)
            val holder = ContentsViewContextsCellHolder(view)
            // The holder calls through to the adapter's listener field on each tap, so a listener
            // set after holders exist still applies.
            holder.setOnItemClickListener { listener(it) }
            return holder
        }

        override fun onBindViewHolder(holder: ContentsViewContextsCellHolder, position: Int) {
            holder.setItem(data[position])
            holder.setCurrentContentsItem(currentContentsItem)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    class ContentsViewBookmarkCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
        private val detailTextView: TextView = itemView.findViewById(R.id.detail_text_view)
        private val dateTextView: TextView = itemView.findViewById(R.id.date_text_view)
        private val imageView: ImageView = itemView.findViewById(R.id.image_view)
        /**
         * Dates that are neither today nor yesterday are shown in this year-month-day form.
         */
        private val dateFormatter = SimpleDateFormat("yyyy-MM-dd")

        fun setData(highlight: Highlight) {
            highlight.bookmark?.let {
                // The title is the bookmark's title and prefix joined by " | "; the quote branch
                // below joins title and milestone the same way.
                titleTextView.text = it.bookmark.title + " | " + it.bookmark.prefix
                detailTextView.text = it.bookmark.text
                imageView.setImageResource(R.mipmap.reading_content_marker)

                when {
                    it.date.isToday() -> dateTextView.text = "Today"
                    it.date.isYesterday() -> dateTextView.text = "Yesterday"
                    else -> dateTextView.text = dateFormatter.format(it.date)
                }
            }

            highlight.bookQuote?.let {
                imageView.setImageResource(R.mipmap.reading_content_highlight)
                titleTextView.text = it.quote.title + " | " + it.quote.milestone
                detailTextView.text = it.quote.content

                when {
                    it.date.isToday() -> dateTextView.text = "Today"
                    it.date.isYesterday() -> dateTextView.text = "Yesterday"
                    else -> dateTextView.text = dateFormatter.format(it.date)
                }
            }
        }

        fun setOnClickAction(action: () -> Unit) {
            itemView.setOnClickListener { action() }
        }

        fun setOnLongClickListener(action: () -> Boolean) {
            // The Boolean from action tells Android whether the long press was consumed.
            itemView.setOnLongClickListener { action() }
        }
    }

    private class HighlightAdapter(val context: Context, val fragmentManager: FragmentManager, private val bookAssets: BookAssets) : RecyclerView.Adapter<ContentsViewBookmarkCellHolder>() {
        private var listener: (Highlight) -> Unit = {}
        /**
         * Holds both observable subscriptions so a single dispose ends them.
         */
        private val bag = DisposeBag()

        /**
         * The list is loaded at once on attach, then fully reloaded on every bookmark or quote
         * emission while attached.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            update()
            // While attached, any change to bookmarks or quotes reloads the whole list for this
            // book.
            UserDataDataBase.shared.bookmarkObservable.subscribe { update() }.disposedBy(bag)
            UserDataDataBase.shared.bookQuoteObservable.subscribe { update() }.disposedBy(bag)
        }

        var data = listOf<Highlight>()

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            // Detaching ends both subscriptions until the adapter is attached again.
            bag.dispose()
        }

        fun setOnItemClickListener(listener: (Highlight) -> Unit) {
            this.listener = listener
        }

        // Bookmarks first, then the book's quotes appended after them
        private fun update() {
            // notifyDataSetChanged is called once, inside the quotes callback, so the adapter is
            // told of the change only after bookmarks and quotes are both in data.
            UserDataDataBase.shared.bookmarks(bookAssets.toh) {
                data = it.map { f -> Highlight(f) }

                UserDataDataBase.shared.getQuotesRows(bookAssets.toh) {
                    // += builds a new list of bookmarks followed by quotes.
                    data += it.map { f -> Highlight(f) }

                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentsViewBookmarkCellHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.contents_view_bookmark_cell, parent, false)
            return ContentsViewBookmarkCellHolder(view)
        }

        override fun onBindViewHolder(holder: ContentsViewBookmarkCellHolder, position: Int) {
            // The click action captures this bound item.
            val item = data[position]
            holder.setData(item)
            holder.setOnClickAction { listener(item) }
            holder.setOnLongClickListener {
                // The row is dimmed while the sheet is open; the third callback restores full
                // opacity.
                holder.itemView.alpha = 0.3f
                // Three callbacks are passed in order: share, delete, and one that restores the
                // row.
                ActionSheetViewController(
                    {
                        data[position].let {
                            (it.bookmark?.bookmark?.text ?: it.bookQuote?.quote?.shareText)?.let {
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "text/plain"
                                intent.putExtra(Intent.EXTRA_SUBJECT, "84000");
                                intent.putExtra(Intent.EXTRA_TEXT, it);
                                // NEW_TASK lets startActivity run even when context is not an
                                // Activity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context?.startActivity(Intent.createChooser(intent, "84000"));
                            }
                        }
                    },
                    {
                        val highlight = data[position]

                        AlertDialog.Builder(context).run {
                            setMessage("Are you sure that deleting this highlight.")
                            // Yes deletes whichever part the highlight holds; nothing here changes
                            // data directly.
                            setPositiveButton("Yes") { _: DialogInterface, _: Int ->
                                highlight.bookmark?.let {
                                    UserDataDataBase.shared.deleteBookmarkRow(it)
                                }
                                highlight.bookQuote?.let {
                                    UserDataDataBase.shared.deleteQuoteAndUpdateToReadingViewController(it.quote.id)
                                }
                            }
                            setNegativeButton("Cancel", null)
                            create()
                        }.also {
                            it.show()
                            // The buttons are looked up only after show(), since AlertDialog
                            // creates them when it is shown.
                            it.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                            it.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                        }
                    },
                    {
                        holder.itemView.alpha = 1f
                    }
                ).show(fragmentManager, "content_action_sheet")

                // Returning true consumes the long press, so the click action does not also run.
                true
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
