/*
 * Builds the profile tab: a vertical list whose header holds two horizontal book carousels and a
 * finished-books entry, followed by the user's bookmarks and saved quotes grouped by book. Adapter
 * owns one Section with HeaderItem as its header and EmptyItem as its placeholder. It reloads
 * highlights when the bookmark or quote observables fire, and reloads the finished count when the
 * book-state observable fires. HeaderItem creates a fresh ReadingNowAdapter and WantToReadAdapter
 * each time it is bound; each pulls its books from UserDataDataBase, turns them into cell models
 * through BookCollectionManager and shows a placeholder view when the list is empty. Tapping a row
 * opens a ReadingViewController, and a long press on a highlight opens an action sheet to share or
 * delete it.
 */
package co.i84000.readingroom.pages.profile

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.Screen
import co.i84000.readingroom.library.utils.isToday
import co.i84000.readingroom.library.utils.isYesterday
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.library.utils.subscribe
import co.i84000.readingroom.pages.global.AnyGroupAdapter
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.BookDetailStyleCellModelItem
import co.i84000.readingroom.pages.global.BookDetailStyleCellWithTitleModelItem
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.FixedSizeLayoutManager
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.reading.ActionSheetViewController
import co.i84000.readingroom.pages.reading.BookAssetsManager
import co.i84000.readingroom.pages.reading.Location
import co.i84000.readingroom.pages.reading.ReadingViewController

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import com.xwray.groupie.Section

import java.text.SimpleDateFormat
import java.util.UUID

class ProfileController: ViewController() {

    override val layoutID: Int?
        get() {
            return R.layout.profile_controller
        }

    override fun viewDidLoad() {
        super.viewDidLoad()
        setupSubview()
    }

    private fun setupSubview() {
        // Without a context or a recycler_view in the layout, nothing is set up and the list stays
        // empty, with no error.
        val context = this.context ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) ?: return

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The lambda is copied when the view loads, so assigning switchToLibraryVC after this
        // point does not reach the adapter or the header. The activity's manager outlives the
        // tab switches that destroy this fragment's own.
        recyclerView.adapter = Adapter(context, requireActivity().supportFragmentManager).apply {
            switchToLibraryVC = this@ProfileController.switchToLibraryVC
        }
    }

    /**
     * Runs when the empty Reading Now placeholder text is tapped. The no-op default means that tap
     * does nothing unless the owner assigns this property.
     */
    var switchToLibraryVC: () -> Unit = {}

    /**
     * Holds the views of one highlight row. Each lookup yields null when the inflated layout lacks
     * that id, so every use below goes through a safe call.
     */
    internal class LastBookmarkCellViewHolder(itemView: View): GroupieViewHolder(itemView) {

        private val titleTextView = itemView.findViewById<TextView>(R.id.title_text_view)

        private val detailTextView = itemView.findViewById<TextView>(R.id.detail_text_view)

        private val dateTextView = itemView.findViewById<TextView>(R.id.date_text_view)

        private val sectionTextView = itemView.findViewById<TextView>(R.id.section_text_view)

        /**
         * Dates before yesterday are printed in numeric year-month-day form, using the device's
         * default locale.
         */
        private val dateFormatter = SimpleDateFormat("yyyy-MM-dd")

        /**
         * A Highlight may carry a bookmark row or a quote, and whichever is non-null fills the
         * title, section, body and date. If both were set, the quote's values would win because
         * its block runs second. A Tantra book gets a warning sign appended to its English title.
         */
        fun setData(data: Highlight) {
            // Inside this apply, book, date and the nested bookmark are read from the bookmark row
            // itself.
            data.bookmark?.apply {
                if(book.isTantra)
                    titleTextView?.apply {
                        titleTextView.text = book.enTitle + " ⚠️"
                    }
                else
                    titleTextView?.apply {
                        titleTextView.text = book.enTitle
                    }

                sectionTextView?.apply {
                    sectionTextView.text = bookmark?.prefix
                }
                detailTextView?.apply {
                    detailTextView.text = bookmark?.text
                }
                // Today and Yesterday are judged by the isToday and isYesterday extensions on the
                // date. Any other date falls through to dateFormatter.
                date.apply {
                    when {
                        isToday() -> dateTextView?.text = "Today"
                        isYesterday() -> dateTextView?.text = "Yesterday"
                        else -> dateTextView?.text = dateFormatter.format(this)
                    }
                }
            }

            data.bookQuote?.apply {
                if(book.isTantra)
                    titleTextView?.apply {
                        titleTextView.text = book.enTitle + " ⚠️"
                    }
                else
                    titleTextView?.apply {
                        titleTextView.text = book.enTitle
                    }

                sectionTextView?.apply {
                    sectionTextView.text = quote.milestone
                }
                detailTextView?.apply {
                    detailTextView.text = quote.content
                }
                date.apply {
                    when {
                        isToday() -> dateTextView?.text = "Today"
                        isYesterday() -> dateTextView?.text = "Yesterday"
                        else -> dateTextView?.text = dateFormatter.format(this)
                    }
                }
            }

            // The icon follows isBookMark, not which of the two fields filled the text above, and
            // it is set in both branches because rows are reused.
            if(!data.isBookMark){
                itemView.findViewById<ImageView>(R.id.highlight_icon)?.apply {
                    setImageResource(R.drawable.quote_icon)
                }
            } else {
                // A recycled quote row gets the bookmark marker back.
                itemView.findViewById<ImageView>(R.id.highlight_icon)?.setImageResource(R.mipmap.reading_content_marker)
            }
        }

        /**
         * Replaces any earlier listener, so a rebound row runs only the action of the item it now
         * shows.
         */
        fun setOnClickAction(action:() -> Unit) {
            itemView.setOnClickListener {
                action()
            }
        }
        fun setOnLongClickListener(action:() -> Boolean) {
            itemView.setOnLongClickListener {
                action()
            }
        }
    }

    /**
     * Horizontal carousel of the books being read. It rebuilds when the last-reading or book-state
     * observable fires, and toggles placeholderView according to whether any cells remain.
     */
    internal class ReadingNowAdapter(
            private val context: Context,
            private val placeholderView: View
        ): AnyGroupAdapter() {

        /**
         * Token of the most recent fetch. A callback carrying an older token is ignored, so a slow
         * earlier fetch cannot overwrite newer results.
         */
        private var fetchBooksTaskID: UUID? = null

        private var bookCellModels: List<BookCellModel> = listOf()

        private var books: List<BookItem> = listOf()

        /**
         * The section is added to the adapter as it is built. hideWhenEmpty keeps an empty section
         * from producing any rows.
         */
        private val section = Section().also {
            add(it)
            it.hideWhenEmpty = true
        }

        /**
         * update runs once right away and then again on every event from either observable.
         */
        init {
            update()
            UserDataDataBase.shared.lastReadingObservable.subscribe {
                update()
            }
            UserDataDataBase.shared.bookStateObservable.subscribe {
                update()
            }
            // Only titled detail cells respond. The tapped model is matched back to its BookItem
            // by toh; a missing book or missing assets ends the tap silently. Otherwise the reader
            // opens with no location and the analytics event is logged afterwards.
            setOnItemClickListener { item, view ->
                when (item) {
                    is BookDetailStyleCellWithTitleModelItem -> {
                        val bookItem = books.firstOrNull {
                            it.toh == item.model.toh
                        } ?: return@setOnItemClickListener

                        val bookAssets = BookAssetsManager.shared.getBookAssets(bookItem) ?: return@setOnItemClickListener

                        val viewController = ReadingViewController(bookAssets, null)
                        startFragment(context, viewController)
                        Firebase.analytics.logEvent("MeTab_open_fromReadingNow") {
                            param("platform", "Android")
                        }
                    }
                }
            }
        }

        private fun makeBookItemItem(book: BookCellModel, title: String): BookDetailStyleCellWithTitleModelItem {
            return BookDetailStyleCellWithTitleModelItem(book, title)
        }

        /**
         * The placeholder visibility is decided before the rows are rebuilt. Example: three models
         * become rows titled Current, Reading Now and an empty title, in that order; zero models
         * show the placeholder and leave the section empty.
         */
        private fun setBookCellModels(value: List<BookCellModel>) {
            bookCellModels = value
            val isEmpty = value.isEmpty()

            if (isEmpty) {
                placeholderView.visibility = View.VISIBLE
            }else{
                placeholderView.visibility = View.GONE
            }
            section.clear()

            section.addAll(value.mapIndexed { index, bookCellModel ->
                when (index) {
                    0 -> makeBookItemItem(bookCellModel, "Current")
                    1 -> makeBookItemItem(bookCellModel, "Reading Now")
                    else -> makeBookItemItem(bookCellModel, "")
                }
            })
        }

        fun setBooks(value: List<BookItem>) {
            books = value
            val uuid = UUID.randomUUID()
            this.fetchBooksTaskID = uuid
            BookCollectionManager.shared.fetchBooks(books) {
                // Example: two updates store tokens A and then B. If A's fetch returns after B's,
                // its token no longer matches and its models are dropped.
                if (this.fetchBooksTaskID == uuid) {
                    setBookCellModels(it)
                }
            }
        }

        // The last read book comes first, followed by the other books being read.
        private fun update() {
            // booksList is filled across two nested callbacks and is only handed to setBooks from
            // the inner one, once both sources have answered.
            val booksList = ArrayList<BookItem>()
            UserDataDataBase.shared.lastReadingBooks { lastReadingBooks ->
                var lastReadingBookItem : BookItem? = null
                // Only the first of the last-reading books is used. An empty result leaves the
                // list to the reading-now state alone.
                if(lastReadingBooks.isNotEmpty()){
                    booksList.add(lastReadingBooks[0])
                    lastReadingBookItem = lastReadingBooks[0]
                }
                // A reading-now entry with the same toh as the last-read book is skipped so the
                // book does not appear twice. Example: last read A and reading now A, B gives A,
                // B.
                UserDataDataBase.shared.readingNowBookState { readingNowBookState ->
                    readingNowBookState.forEach { item ->
                        if(lastReadingBookItem?.toh == item.toh)
                            return@forEach
                        else
                            booksList.add(item)
                    }

                    setBooks(booksList)
                }
            }
        }
    }

    /**
     * Uses the same fetch-token and placeholder pattern as ReadingNowAdapter, but for want-to-read
     * books. It refreshes only on book-state changes and shows untitled cells.
     */
    private class WantToReadAdapter(
            private val context: Context,
            private val placeholderView: View
    ): AnyGroupAdapter() {

        private var fetchBooksTaskID: UUID? = null

        private var bookCellModels: List<BookCellModel> = listOf()

        private var books: List<BookItem> = listOf()

        /**
         * Unlike the reading-now section, this one does not set hideWhenEmpty.
         */
        private val section = Section().also {
            add(it)
        }

        init {
            update()
            UserDataDataBase.shared.bookStateObservable.subscribe {
                update()
            }
            // The analytics event sits after the when, so the early returns for a missing book or
            // missing assets skip it, while taps on any other item type still log it.
            setOnItemClickListener { item, view ->
                when(item){
                    is BookDetailStyleCellModelItem -> {
                        val bookItem = books.firstOrNull{
                            it.toh == item.model.toh
                        } ?: return@setOnItemClickListener

                        val bookAssets = BookAssetsManager.shared.getBookAssets(bookItem) ?: return@setOnItemClickListener

                        val viewController = ReadingViewController(bookAssets, null)
                        startFragment(context, viewController)
                    }
                }

                Firebase.analytics.logEvent("MeTab_open_fromWantToRead") {
                    param("platform", "Android")
                }
            }
        }

        private fun setBookCellModels(value: List<BookCellModel>) {
            bookCellModels = value
            if (value.isEmpty()) {
                placeholderView.visibility = View.VISIBLE
            }else{
                placeholderView.visibility = View.GONE
            }
            section.clear()
            section.addAll(
                    value.map {
                        makeBookItemItem(it)
                    }
            )
        }

        private fun setBooks(value: List<BookItem>) {
            books = value
            val uuid = UUID.randomUUID()
            this.fetchBooksTaskID = uuid
            BookCollectionManager.shared.fetchBooks(books) {
                if (this.fetchBooksTaskID == uuid) {
                    setBookCellModels(it)
                }
            }
        }

        private fun makeBookItemItem(book: BookCellModel): BookDetailStyleCellModelItem {
            return BookDetailStyleCellModelItem(book)
        }

        /**
         * The want-to-read books are passed to setBooks in the order received, with no reordering
         * or duplicate removal.
         */
        private fun update() {
            UserDataDataBase.shared.wantToReadBookState {
                setBooks(it)
            }
        }
    }

    /**
     * Top-level list adapter: a single Section whose header is HeaderItem, whose rows are
     * highlights, and whose placeholder EmptyItem shows when there are no rows.
     */
    internal class Adapter(
        private val context: Context,
        val fragmentManager: FragmentManager
    ): GroupAdapter<GroupieViewHolder>(){

        /**
         * The setter forwards the lambda to the header, so the placeholder tap there uses the same
         * action.
         */
        var switchToLibraryVC: () -> Unit = {}
            set(value) {
                field = value
                headerItem.switchToLibraryVC = value
            }

        private val section = Section()

        /**
         * headerItem is initialised before the init block runs, so the section already has its
         * header when it is added to the adapter.
         */
        private val headerItem = HeaderItem(context, fragmentManager).also {
            section.setHeader(it)
        }

        /**
         * Both loaders run once at creation. Bookmark and quote events reload the highlight rows,
         * and book-state events reload the finished count.
         */
        init {
            section.setPlaceholder(EmptyItem())
            add(section)
            updateHighlight()
            updateBookState()
            UserDataDataBase.shared.bookmarkObservable.subscribe {
                updateHighlight()
            }
            UserDataDataBase.shared.bookQuoteObservable.subscribe {
                updateHighlight()
            }
            UserDataDataBase.shared.bookStateObservable.subscribe {
                updateBookState()
            }
        }

        private fun updateBookState() {
            headerItem.readingNowAdapter?.apply {

            }

            // The finished count goes to the header, which keeps it until its view is bound.
            UserDataDataBase.shared.finishedBookState {
                headerItem.updateFinished(it.size)
            }
        }

        /**
         * Bookmarks come first in the combined list, and quotes are appended inside the second
         * callback. Only then is everything turned into rows, so each call rebuilds the section
         * once. Because grouping keeps first appearance, books that have bookmarks are listed
         * before books that have only quotes.
         */
        private fun updateHighlight() {
            UserDataDataBase.shared.lastBookmarks {
                val combinedList = ArrayList<Highlight>(it.map { bookmarkRow ->
                    Highlight(bookmarkRow)
                })

                UserDataDataBase.shared.getAllQuotesRows {bookQuoteRow->
                    combinedList.addAll(bookQuoteRow.map { quotesRow ->
                        Highlight(quotesRow)
                    })
                    sortHighlight(combinedList)
                }
            }
        }

        // Groups highlights by book; a titled row starts each book and the first quote following a bookmark.
        fun sortHighlight(source: List<Highlight>) {
            // Clearing first makes the rows mirror only the latest combined list, never a mix with
            // an earlier one.
            section.clear()

            // Groups keep the order in which each toh first appears, and items keep their order
            // inside a group. Finding a group is a linear search over all groups for every item.
            val sourceGroupByToh = ArrayList<MutableList<Highlight>>()

            source.forEach { item ->
                val existingTohGroup = sourceGroupByToh.firstOrNull { it.firstOrNull()?.toh == item.toh }
                if(existingTohGroup != null){
                    existingTohGroup.add(item)
                }else{
                    sourceGroupByToh.add(mutableListOf(item))
                }
            }

            // Example: one book holding bookmark, bookmark, quote, quote gets titled rows at
            // positions 0 and 2 (the first row, and the first quote after a bookmark) and untitled
            // rows at 1 and 3.
            for (i in 0 until sourceGroupByToh.count()){
                for (j in 0 until sourceGroupByToh[i].count()){
                    val item = sourceGroupByToh[i][j]
                    if(j == 0)
                        section.add(BookmarkItem(item, context, fragmentManager, true))
                    else{
                        val previousItem = sourceGroupByToh[i][j-1]
                        if(!item.isBookMark&&previousItem.isBookMark)
                            section.add(BookmarkItem(item, context, fragmentManager, true))
                        else
                            section.add(BookmarkItem(item, context, fragmentManager, false))
                    }
                }
            }
        }

        /**
         * containTitle picks between the titled and untitled row layouts; both use the same view
         * holder.
         */
        class BookmarkItem(
            val data: Highlight,
            val context: Context,
            val fragmentManager: FragmentManager,
            val containTitle: Boolean
        ):Item<LastBookmarkCellViewHolder>(){

            override fun createViewHolder(itemView: View): LastBookmarkCellViewHolder {
                return LastBookmarkCellViewHolder(itemView)
            }

            override fun getLayout(): Int {
                return if(containTitle) R.layout.profile_controller_bookmark else R.layout.profile_controller_bookmark_without_title
            }

            /**
             * Listeners are reassigned on every bind, so a reused view always acts on this item's
             * data.
             */
            override fun bind(viewHolder: LastBookmarkCellViewHolder, position: Int) {
                viewHolder.setData(data)
                viewHolder.setOnClickAction {
                    // Book assets are looked up when the row is tapped. Missing assets, or a
                    // bookmark or quote without its nested value, leave the tap with no effect;
                    // otherwise the reader opens at that saved location.
                    val bookAssets = BookAssetsManager.shared.getBookAssets(data.book) ?: return@setOnClickAction
                    if(data.isBookMark){
                        data.bookmark?.bookmark?.let {
                            val viewController = ReadingViewController(bookAssets, Location(it))
                            startFragment(context, viewController)
                        }
                    }else{
                        data.bookQuote?.quote?.let {
                            val viewController = ReadingViewController(bookAssets, Location(it))
                            startFragment(context, viewController)
                        }
                    }
                }
                viewHolder.setOnLongClickListener{
                    // The row is dimmed when the sheet opens; the third lambda given to the sheet
                    // sets it back to full opacity.
                    viewHolder.itemView.alpha = 0.3f
                    ActionSheetViewController(
                            share@ {
                                // Bookmark text is shared if present, otherwise the quote's
                                // shareText. With neither, the share action does nothing.
                                val text = data.bookmark?.bookmark?.text
                                        ?: data.bookQuote?.quote?.shareText ?: return@share
                                val share = Intent(Intent.ACTION_SEND)
                                share.type = "text/plain"
                                share.putExtra(Intent.EXTRA_SUBJECT, "84000")
                                share.putExtra(Intent.EXTRA_TEXT, text)
                                // NEW_TASK allows the chooser to start from a context that is not
                                // an activity.
                                share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context?.startActivity(Intent.createChooser(share, "84000"))
                            },
                            delete@ {
                                val builder = AlertDialog.Builder(context)
                                builder.setMessage("Are you sure that deleting this highlight.")
                                // Confirming deletes whichever of the two the highlight carries.
                                // The section is not edited here; its rows change only when the
                                // Adapter reloads them.
                                builder.setPositiveButton("Yes") { dialog, whichButton ->
                                    data.bookmark?.let {
                                        UserDataDataBase.shared.deleteBookmarkRow(it)
                                    }
                                    data.bookQuote?.let {
                                        UserDataDataBase.shared.deleteQuote(it.quote.id)
                                    }

                                }
                                builder.setNegativeButton("Cancel", null)
                                val dialog = builder.create()
                                dialog.show()
                                // AlertDialog creates its buttons only once it is shown, so their
                                // colours can be set only after show.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(Color.BLACK)
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setTextColor(Color.BLACK)
                            },
                            {
                                viewHolder.itemView.alpha = 1f
                            }
                            ).show(fragmentManager, "profile_action_sheet")
                    // Returning true consumes the long press, so the row's click action does not
                    // also run.
                    true
                }
            }
        }

        /**
         * A static layout with nothing to bind, shown by the section as its placeholder.
         */
        class EmptyItem: Item<GroupieViewHolder>(){
            override fun bind(viewHolder: GroupieViewHolder, position: Int) {

            }

            override fun getLayout(): Int {
                return R.layout.bookmarks_empty
            }
        }

        /**
         * Uses the kotlinandroidextensions Item and view holder, unlike the highlight rows.
         */
        class HeaderItem(
            private val context: Context,
            val fragmentManager: FragmentManager
        ): com.xwray.groupie.kotlinandroidextensions.Item() {

            /**
             * Null until a bind gets this far, then replaced by a new adapter on every bind.
             */
            var readingNowAdapter: ReadingNowAdapter? = null

            private var wantToReadAdapter: WantToReadAdapter? = null

            private var headerView: View? = null

            /**
             * For a 360-point-wide screen this is 300. The want-to-read carousel receives 300 and
             * the reading-now carousel receives 200.
             */
            private val widthPoint = Screen.main.widthPoint - 60f

            var switchToLibraryVC: () -> Unit = {}

            override fun bind(viewHolder: com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder, position: Int) {
                // The bound view is kept so updateFinished can reach the counter later, and it
                // shows the count that came before it.
                headerView = viewHolder.itemView
                finishedCount?.let { updateFinished(it) }
                // A missing view ends the bind early, leaving the later carousels and click
                // handlers unset.
                val wantToReadRecyclerView = viewHolder.itemView.findViewById<RecyclerView>(R.id.want_to_read_recycler_view) ?: return
                val wantToReadEmptyView = viewHolder.itemView.findViewById<View>(R.id.last_reading_empty) ?: return
                // Each bind creates a new adapter, which runs its own first update and subscribes
                // again.
                wantToReadAdapter = WantToReadAdapter(context, wantToReadEmptyView)
                wantToReadRecyclerView.layoutManager = FixedSizeLayoutManager(context, 208f, widthPoint)
                wantToReadRecyclerView.adapter = wantToReadAdapter
                // A rebound view keeps the decoration it already has.
                if (wantToReadRecyclerView.itemDecorationCount == 0) wantToReadRecyclerView.addItemDecoration(TextsItemDecoration())

                val readingNowRecyclerView = viewHolder.itemView.findViewById<RecyclerView>(R.id.reading_now_cecycler_view) ?: return
                val readingNowEmptyView = viewHolder.itemView.findViewById<View>(R.id.reading_now_empty) ?: return
                val placeHolderTextView = readingNowEmptyView.findViewById<View>(R.id.reading_now_place_holder_text) ?: return
                readingNowAdapter = ReadingNowAdapter(context, readingNowEmptyView)
                readingNowRecyclerView.layoutManager = FixedSizeLayoutManager(context, 200f, widthPoint-100)
                readingNowRecyclerView.adapter = readingNowAdapter
                if (readingNowRecyclerView.itemDecorationCount == 0) readingNowRecyclerView.addItemDecoration(TextsItemDecoration())
                // switchToLibraryVC is read when the tap happens, so an assignment made after the
                // bind still applies.
                placeHolderTextView.setOnClickListener {
                    switchToLibraryVC()
                }

                // finished_cell is used without a null check, so the header layout must contain
                // it.
                viewHolder.itemView.findViewById<View>(R.id.finished_cell).setOnClickListener {
                    val viewController = FinishedController()
                    startFragment(context,viewController)
                }
            }

            private var finishedCount: Int? = null

            /**
             * A count of 3 shows "(3)". Before the first bind it is only kept, for the bind to show.
             */
            fun updateFinished(count: Int){
                finishedCount = count
                val text = count.toString()
                val headerView = headerView ?: return
                headerView.findViewById<TextView>(R.id.finished_counter_text).text = "($text)"
            }

            override fun getLayout(): Int {
                return R.layout.profile_controller_header
            }
        }
    }

    /**
     * Gives every carousel cell 12 points above and below and 16 on its right, and adds 16 on the
     * left of the first cell only. This makes the leading inset match the gaps between cards.
     */
    private class TextsItemDecoration: RecyclerView.ItemDecoration(){

        private val sp = Screen.main.pointToPixel(16f)

        private val spv = Screen.main.pointToPixel(12f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = spv

            outRect.bottom = spv

            outRect.right = sp

            // A view being removed can report NO_POSITION rather than 0, so it gets no left inset.
            if(parent.getChildAdapterPosition(view) == 0)
                outRect.left = sp
        }
    }
}
