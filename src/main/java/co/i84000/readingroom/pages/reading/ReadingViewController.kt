/*
 * Hosts one book's reader web page and connects it to native bars, storage and navigation.
 * viewDidLoad wires the toolbar buttons, loads reader.html for the book's toh, paints the theme
 * colors and checks for a text update. The page reports back through didReceiveMessage, and the
 * controller drives it with invoke calls named after page functions. goto is ignored until the
 * page sends onReaderPageReady, which pushes bookmarks, style and quotes and then opens the
 * requested location or the last reading position. Popups opened from here report back through the
 * PopupPageContentSelectHandler methods, and every subscription is released in onDestroy.
 */
package co.i84000.readingroom.pages.reading

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.DisposeBag
import co.i84000.readingroom.library.utils.disposedBy
import co.i84000.readingroom.library.utils.go84000AppInfoPage
import co.i84000.readingroom.library.utils.showFeedback
import co.i84000.readingroom.library.utils.subscribe
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.BookReadingState
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.UserDataDataBase
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import kotlinx.serialization.json.JsonObject

class ReadingViewController(
    var bookAssets: BookAssets,
    private val location: Location? = null
): BaseRenderViewController(), PopupPageContentSelectHandler , ReadingWebViewInterface {
    /**
     * Becomes true once in onReaderPageReady and is never reset, so a later switchBook can
     * navigate without waiting for a new ready message.
     */
    private var isCoreLoaded = false
    override val layoutID: Int? get() = R.layout.reading_view_controller
    private val disposeBag = DisposeBag()

    private var showBar = true

    /**
     * Fades both bars over 300 ms and disables every view inside them when hiding, so invisible
     * buttons cannot take taps. If either bar is missing, only showBar changes.
     */
    private fun setShowBar(value: Boolean) {
        showBar = value
        val top = findViewById<View>(R.id.top_bar) ?: return
        val bottom = findViewById<View>(R.id.bottom_bar) ?: return
        val alpha = if (value) 1f else 0f
        top.animate().setDuration(300).alpha(alpha)
        bottom.animate().setDuration(300).alpha(alpha)
        top.setAllEnable(value)
        bottom.setAllEnable(value)
    }

    /**
     * The setter refreshes the prev/next footer: each side shows its text when the section has
     * that neighbour and is otherwise made INVISIBLE, which keeps its space. Assigning null hides
     * both.
     */
    private var sectionInfo: SectionInfo? = null
        set(value) {
            value?.prev?.let {
                findViewById<TextView>(R.id.prev_text_view)?.text = it.text
                findViewById<View>(R.id.prev_layout)?.visibility = View.VISIBLE
            } ?: run {
                findViewById<View>(R.id.prev_layout)?.visibility = View.INVISIBLE
            }
            value?.next?.let {
                findViewById<TextView>(R.id.next_text_view)?.text = it.text
                findViewById<View>(R.id.next_layout)?.visibility = View.VISIBLE
            } ?: run {
                findViewById<View>(R.id.next_layout)?.visibility = View.INVISIBLE
            }
            field = value
        }

    fun goto(location: Location) {
        // Navigation requests are ignored until the reader page reports ready
        if (!isCoreLoaded) return
        // Only the first non-null field is used, in the order quote, contents, search, bookmark,
        // universal link; a location with both a bookmark and a search opens the search result. A
        // location with none of them does nothing.
        location.quote?.let { gotoReaderPageQuote(it) }
        ?: run {
            location.contents?.let { gotoReaderPageContents(it) }
            ?: run {
                location.search?.let { gotoReaderPageSearchResult(it) }
                ?: run {
                    location.bookMark?.let { gotoReaderPageBookmark(it) }
                    ?: run {
                        location.universalLink?.let { gotoReaderPageByUniversalLink(it) }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops the theme, bookmark and quote subscriptions so they stop calling into
        // this controller and its page.
        disposeBag.dispose()
    }

    /**
     * The book lookup runs off the main thread; an unknown tohId quietly does nothing. The same
     * page is reused: the assets, the update button and the new book's bookmarks and quotes are
     * refreshed before jumping to the new TOH.
     */
    private fun switchBook(book: BookSwitchParams) {
        DispatchQueue.global.async {
            val bookItem = TextContentDataBase.shared.queryBookItem(book.tohId) ?: return@async
            val assets = BookAssetsManager.shared.getBookAssets(bookItem)

            DispatchQueue.main.async {
                // bookAssets has to change before the refreshes below, because each of them reads
                // the toh from it.
                bookAssets = assets
                loadBookAssets()
                updateReaderPageBookmarks()
                updateReaderPageQuote()
                gotoReaderPageTOH(book)
            }
        }
    }

    /**
     * Shows the update button's parent when a newer text exists for the current toh; GONE takes it
     * out of the layout rather than leaving a gap.
     */
    fun loadBookAssets() {
        BookCollectionManager.shared.fetchIsTextUpdateAvailable(bookAssets.toh) {
            (findViewById<View>(R.id.update_button_image_view)?.parent as? View)?.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    /**
     * setupUI and setupFrameTheme need the inflated layout. The page load starts before the theme
     * is painted, but the page gets its style only later, once it sends onReaderPageReady. The
     * delegate is set only when webView is a ReadingWebView; otherwise the highlight and feedback
     * callbacks are never wired.
     */
    override fun viewDidLoad() {
        super.viewDidLoad()
        setupUI()
        loadCore()
        setupFrameTheme()
        loadBookAssets()
        Firebase.analytics.logEvent("open_text") {
            param("toh", bookAssets.toh)
            param("platform", "Android")
        }
        (webView as? ReadingWebView)?.apply {
            delegate = this@ReadingViewController
        }
    }

    /**
     * Filled once by setupFrameTheme and recolored on every theme change.
     */
    private val bgViews = mutableListOf<View>()
    private val fgImageViews = mutableListOf<ImageView>()
    private val fgTextViews = mutableListOf<TextView>()

    private fun setupFrameTheme() {
        // Each lookup uses !!, so the layout must contain every listed view or setup throws.
        fgImageViews.add(findViewById<ImageView>(R.id.content_button_image_view)!!)
        fgImageViews.add(findViewById<ImageView>(R.id.search_button_image_view)!!)
        fgImageViews.add(findViewById<ImageView>(R.id.font_button_image_view)!!)
        fgImageViews.add(findViewById<ImageView>(R.id.update_button_image_view)!!)
        fgImageViews.add(findViewById<ImageView>(R.id.prev_image_view)!!)
        fgImageViews.add(findViewById<ImageView>(R.id.next_image_view)!!)
        fgTextViews.add(findViewById<TextView>(R.id.prev_text_view)!!)
        fgTextViews.add(findViewById<TextView>(R.id.next_text_view)!!)
        bgViews.add(findViewById<View>(R.id.tool_bar)!!)
        bgViews.add(findViewById<View>(R.id.bottom_bar)!!)
        // The first paint happens here directly because the subscription below only reacts to
        // later changes.
        updateFrameTheme()

        ReadingThemeManager.shared.subscribe { updateFrameTheme() }.disposedBy(disposeBag)
        // Any bookmark change, made here or elsewhere, sends the full list for this toh back to
        // the page.
        UserDataDataBase.shared.bookmarkObservable.subscribe { updateReaderPageBookmarks() }.disposedBy(disposeBag)
        findViewById<View>(R.id.prev_layout)?.setOnClickListener {
            // The tap uses whatever sectionInfo holds at click time, not at setup.
            sectionInfo?.prev?.let { gotoReaderPageContents(it.makePageContentParams()) }
        }
        findViewById<View>(R.id.next_layout)?.setOnClickListener {
            sectionInfo?.next?.let { gotoReaderPageContents(it.makePageContentParams()) }
        }
    }

    /**
     * Colors the status bar with the theme background and picks icon contrast: a dark theme clears
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the icons are light, and any other theme sets it. The
     * first child of the content root is then told not to fit system windows and re-applies
     * insets, so it no longer pads for the status bar.
     */
    private fun FragmentActivity.setStatusBarColor(color: Int) {
        val window = window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var decorViewFlags = window.decorView.systemUiVisibility
        if (ReadingThemeManager.shared.isDarkBackground) {
            decorViewFlags = decorViewFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            window.decorView.systemUiVisibility = decorViewFlags
        } else {
            decorViewFlags = decorViewFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = decorViewFlags
        }
        window.statusBarColor = color
        val rootView: ViewGroup = window.findViewById(android.R.id.content)
        val child = rootView.getChildAt(0)
        if (child != null) {
            child.fitsSystemWindows = false
            child.requestApplyInsets()
        }
    }

    /**
     * Applies the current colorSet: background to the root and bars, foreground to icon tints and
     * texts. Without a toolbar it returns early, and the status bar keeps its old color.
     */
    private fun updateFrameTheme() {
        val colorSet = ReadingThemeManager.shared.colorSet()
        this.view?.setBackgroundColor(colorSet.backgroundColor)
        for (bgV in bgViews) {
            bgV.setBackgroundColor(colorSet.backgroundColor)
        }
        for (image in fgImageViews) {
            image.setColorFilter(colorSet.foregroundColor)
        }
        for (textV in fgTextViews) {
            textV.setTextColor(colorSet.foregroundColor)
        }
        val toolBar = findViewById<Toolbar>(R.id.tool_bar) ?: return
        toolBar.setTitleTextColor(colorSet.foregroundColor)
        toolBar.navigationIcon?.setTint(colorSet.foregroundColor)
        activity?.setStatusBarColor(colorSet.backgroundColor)
    }

    private fun setupUI() {
        findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
            pop()
        }
        findViewById<View>(R.id.search_button_image_view)?.setOnClickListener {
            val vc = BookTextSearchViewController(bookAssets)
            // Choosing a result jumps the page to it and then closes the search screen.
            vc.setOnItemClickListener {
                gotoReaderPageSearchResult(it)
                vc.pop()
            }
            push(vc)
        }
        findViewById<View>(R.id.content_button_image_view)?.setOnClickListener {
            // Contents opens with the current section passed in; choosing an entry closes the list
            // first, and a null location just closes it.
            val vc = ContentsViewController(bookAssets, sectionInfo?.current)
            vc.onItemSelectedListener = object : ContentsViewController.OnItemSelectedListener {
                override fun onContentSelected(location: Location?) {
                    vc.pop()
                    location?.let { goto(it) }
                }
            }
            push(vc)
        }
        findViewById<View>(R.id.font_button_image_view)?.setOnClickListener {
            // activity!! throws if the controller is no longer attached.
            ThemeViewController(activity!!).showAsDropDown(it)
        }
        findViewById<View>(R.id.update_button_image_view)?.setOnClickListener {
            showUpdate()
        }
    }

    /**
     * The positive button opens the app info page. Both buttons are recolored with getButton after
     * show(), once the dialog's buttons are available.
     */
    private fun showUpdate() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("New version of this text is available, click to upgrade.")
        builder.setPositiveButton("Go") { _, _ ->
            go84000AppInfoPage(activity!!)
        }
        builder.setNegativeButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTextColor(Color.parseColor("#0a7db3"))
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setTextColor(Color.parseColor("#0a7db3"))
    }

    private fun loadCore() {
        // The book's toh goes into the query string for the bundled page to read.
        loadUrl("file:///android_asset/webview/reader.html?toh=${bookAssets.toh}")
    }

    override fun didReceiveMessage(method: String, body: JsonObject) {
        // The base class sees every message first; names not listed here are ignored.
        super.didReceiveMessage(method, body)
        when(method) {
            "onReaderPageReady" -> onReaderPageReady()
            "onReaderPageShowsInfo" -> onReaderPageShowsInfo()
            "onReaderPageHidesInfo" -> onReaderPageHidesInfo()
            "onReaderPageSectionUpdated" -> onReaderPageSectionUpdated(body)
            "onReaderPageGlossaryClicked" -> onReaderPageGlossaryClicked(body)
            "onReaderPageNoteClicked" -> onReaderPageNoteClicked(body)
            "onReaderPageFolioClicked" -> onReaderPageFolioClicked(body)
            "onReaderPageBookmarkClicked" -> onReaderPageBookmarkClicked(body)
            "onReaderPageUpdateQuote" -> onReaderUpdateQuote(body)
            "onReaderPageDeleteQuote" -> onReaderDeleteQuote(body)
            "onReaderPageStatusChanged" -> onReaderPageStatusChanged(body)
            "onReaderPageNeedsGoToTOH" -> onReaderPageNeedsGoToTOH(body)
            "onReaderPageFinishedReading" -> onReaderPageFinishedReading()
            "onReaderPagePopupQuoteMenu" -> onReaderPagePopupQuoteMenu(body)
        }
    }

    /**
     * The font name is wrapped in double quotes and the size gets a px suffix, so the default size
     * 20 is sent as 20px, in CSS value form.
     */
    private fun updateReaderPageStyle() {
        val ts = ReadingThemeManager.shared
        invoke("updateReaderPageStyle", null, mapOf(
            "theme" to ts.theme.toString(),
            "fontName" to "\"${ts.font}\"",
            "fontSize" to "${ts.fontSize}px"),
        )
    }

    private fun updateReaderPageBookmarks() {
        // The lookup runs with a callback, and only the bookmark field of each stored item is sent
        // to the page.
        UserDataDataBase.shared.bookmarks(bookAssets.bookItem.toh) {
            invoke("updateReaderPageBookmarks", null, it.map { item -> item.bookmark })
        }
    }

    private fun updateReaderPageQuote() {
        UserDataDataBase.shared.getTohQuotes(bookAssets.bookItem.toh) {
            invoke("updateReaderPageQuotes", null, it)
        }
    }

    private fun gotoReaderPageDefault() {
        invoke("loadReaderPageContent")
    }

    private fun gotoReaderPageBookmark(params: Bookmark?) {
        invoke("gotoReaderPageBookmark", null, params)
    }

    private fun gotoReaderPageQuote(params: BookQuote?) {
        invoke("gotoReaderPageQuote", null, params)
    }

    fun gotoReaderPageSearchResult(params: SearchParagraphParam?) {
        invoke("gotoReaderPageSearchResult", null, params)
    }

    private fun gotoReaderPageContents(params: PageContentParams?) {
        invoke("gotoReaderPageContent", null, params)
    }

    fun gotoReaderPageTOH(params: BookSwitchParams?) {
        invoke("gotoReaderPageTOH", null, params)
    }

    private fun gotoReaderPageByUniversalLink(params: UniversalLinkParams?) {
        invoke("gotoReaderPageByUniversalLink", null, params)
    }

    /**
     * For tantra texts a warning dialog appears; closing it leaves the reader with pop(), and
     * accepting only dismisses it. The setup below runs at once without waiting for the dialog.
     */
    private fun onReaderPageReady() {
        isCoreLoaded = true
        if (bookAssets.bookItem.isTantra) {
            TantraWarringDialog(context!!).apply {
                closeAction = {
                    dismiss()
                    pop()
                }
                commitAction = {
                    dismiss()
                }
                showDialog()
            }
        }
        updateReaderPageBookmarks()
        updateReaderPageStyle()
        updateReaderPageQuote()

        location?.let {
            goto(it)
        } ?: run {
            // With no explicit location, the reader resumes at the stored last reading; with no
            // record, the page loads its default content.
            UserDataDataBase.shared.lastReading(bookAssets.bookItem.toh) {
                if (it == null)
                    gotoReaderPageDefault()
                else
                    goto(Location(it))
            }
        }

        // These subscriptions are added here rather than in setupFrameTheme because they call into
        // the page, which must already be loaded.
        UserDataDataBase.shared.updateQuoteOnReadingViewControllerObservable.subscribe {
            updateReaderPageQuote()
        }.disposedBy(disposeBag)
        ReadingThemeManager.shared.subscribe {
            updateReaderPageStyle()
        }.disposedBy(disposeBag)
    }

    /**
     * Clicks in the main page reuse the popup handlers, so an item opened from the page and one
     * opened inside a popup take the same path.
     */
    private fun onReaderPageGlossaryClicked(body: JsonObject) {
        onPopupPageGlossaryClicked(getStringArgument(body) ?: return)
    }

    private fun onReaderPageNoteClicked(body: JsonObject) {
        onPopupPageNoteClicked(getStringArgument(body) ?: return)
    }

    private fun onReaderPageFolioClicked(body: JsonObject) {
        onPopupPageFolioClicked(getStringArgument(body) ?: return)
    }

    private fun onReaderPageBookmarkClicked(body: JsonObject) {
        // Storage toggles the bookmark the page reports, and the bookmarkObservable subscription
        // then sends the new list back to the page.
        val bookmark = getArgument<Bookmark?>(body) ?: return
        UserDataDataBase.shared.toggleBookmark(bookAssets.bookItem.toh, bookmark)
    }

    private fun onReaderPageStatusChanged(body: JsonObject) {
        // Each status report stores the current position as this toh's last reading, which
        // onReaderPageReady later reads to resume.
        val current = getStringArgument(body) ?: return
        UserDataDataBase.shared.addLastReading(bookAssets.bookItem.toh, PageContentParams(current))
    }

    private fun onReaderPageNeedsGoToTOH(body: JsonObject) {
        val book = getArgument<BookSwitchParams?>(body) ?: return
        switchBook(book)
    }

    private fun onReaderDeleteQuote(body: JsonObject) {
        val quote = getArgument<BookQuote?>(body) ?: return
        // Only the quote's id is used for deletion.
        UserDataDataBase.shared.deleteQuote(quote.id)
    }

    private fun onReaderUpdateQuote(body: JsonObject) {
        val quote = getArgument<BookQuote?>(body) ?: return
        UserDataDataBase.shared.updateQuote(quote)
    }

    /**
     * Kept in a field so the share action reads the text of the most recent menu request when it
     * is tapped.
     */
    private var quotePopupShareText: String? = null
    private fun onReaderPagePopupQuoteMenu(body: JsonObject) {
        val info = getArgument<QuoteEditMenuInfo?>(body) ?: return
        quotePopupShareText = info.quote.shareText
        // Share opens a system chooser with plain text and the subject 84000; delete asks the page
        // to remove the quote at its current selection.
        ActionSheetViewController(
            shareAction = {
                quotePopupShareText?.let {
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "84000")
                        putExtra(Intent.EXTRA_TEXT, it)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }.also {
                        context?.startActivity(Intent.createChooser(it, "84000"))
                    }
                }
            },
            deleteAction = {
                invoke("removeReaderPageQuoteBySelection")
            },
            dismissBlock = { }
        ).show(childFragmentManager, "readingVCactionsheet")
    }

    private fun onReaderPageShowsInfo() {
        setShowBar(true)
    }

    private fun onReaderPageHidesInfo() {
        setShowBar(false)
    }

    private fun onReaderPageSectionUpdated(body: JsonObject) {
        // A body without a SectionInfo returns before the assignment, so the footer keeps its
        // previous state.
        sectionInfo = getArgument<SectionInfo?>(body) ?: return
    }

    private fun onReaderPageFinishedReading() {
        // Stores BookReadingState(false, false, true) for this toh, shows a toast and then closes
        // the reader.
        UserDataDataBase.shared.changeBookState(bookAssets.toh, BookReadingState(false, false, true))
        Toast.makeText(context, "Marked as Finished", Toast.LENGTH_SHORT).show()
        pop()
    }

    override fun onPopupPageFolioClicked(id: String) {
        val vc = FoliosTextViewController(id, bookAssets)
        push(vc)
    }

    override fun onPopupPageGlossaryClicked(id: String) {
        // Tapping an item in the glossary closes the glossary and opens a text search for that
        // item. Picking a result jumps the reader and closes the search; the outer push is
        // qualified so it runs on this controller, not on the glossary.
        val vc = GlossaryViewController(id, bookAssets).apply {
            setOnItemClickListener {
                pop()
                val vc = BookTextSearchViewController(this@ReadingViewController.bookAssets, it).apply {
                    setOnItemClickListener {
                        gotoReaderPageSearchResult(it)
                        pop()
                    }
                }
                this@ReadingViewController.push(vc)
            }
        }
        push(vc)
        // The handler is set after push so the glossary's own clicks on notes, folios or other
        // entries come back here.
        vc.popupPageContentSelectHandler = this
    }

    override fun onPopupPageNoteClicked(id: String) {
        val vc = NoteTextViewController(id, bookAssets)
        push(vc)
        // Setting the handler lets the note popup forward its clicks on glossary entries, notes,
        // folios and TOH links to this controller.
        vc.popupPageContentSelectHandler = this
    }

    override fun onPopupPageNeedsGoToTOH(id: BookSwitchParams) {
        switchBook(id)
    }

    override fun webViewWannaHighlight(webView: ReadingWebView) {
        // The page builds the quote from its current text selection.
        invoke("createReaderPageQuoteBySelection")
    }

    override fun webViewWannaFeedback(webView: ReadingWebView) {
        webView.getSelectionMilestoneText {
            // A null selection text is passed to feedback as an empty string.
            showFeedback(webView.context, bookAssets.toh, it ?: "")
        }
    }

    override fun getWebViewID() = R.id.web_view

}

/**
 * Recurses through every descendant before setting this view, so one call enables or disables a
 * whole bar.
 */
fun View.setAllEnable(enable:Boolean){
    if (this is ViewGroup){
        this.children.forEach {
            it.setAllEnable(enable)
        }
    }
    setEnabled(enable)
}
