/*
 * Exercises the reading screens by posting the messages their web pages send and reading back the
 * scripts the app evaluates in reply. It covers the book overview and its buttons, the
 * reading-state sheet, downloads and sharing, reader navigation and theming, contents and
 * highlights, and in-book search. It also covers glossary and note popups, bookmarks and quotes,
 * switching books and deep links. The private helpers open a screen as the app does and return the
 * pushed activity with its controller, and state() reads the user database through its callback.
 */
package co.i84000.readingroom

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.Interface.Reading.DownloadListViewController
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.pages.entry.BookReadingActivity
import co.i84000.readingroom.pages.entry.MainActivity
import co.i84000.readingroom.pages.global.BookReadingState
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.library.LibraryFilterViewController
import co.i84000.readingroom.pages.reading.BookAssetsManager
import co.i84000.readingroom.pages.reading.BookOverViewViewController
import co.i84000.readingroom.pages.reading.BookQuote
import co.i84000.readingroom.pages.reading.Bookmark
import co.i84000.readingroom.pages.reading.BookStateViewController
import co.i84000.readingroom.pages.reading.BookTextSearchViewController
import co.i84000.readingroom.pages.reading.ContentsViewController
import co.i84000.readingroom.pages.reading.FoliosTextViewController
import co.i84000.readingroom.pages.reading.GlossaryViewController
import co.i84000.readingroom.pages.reading.NoteTextViewController
import co.i84000.readingroom.pages.reading.ReadingThemeManager
import co.i84000.readingroom.pages.reading.ReadingViewController
import co.i84000.readingroom.pages.reading.TantraWarringDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow

class ReaderTest : AppTest() {

    /**
     * Looks up a bundled book by toh; the test fails at once if it is missing.
     */
    private fun book(toh: String) = TextContentDataBase.shared.queryBookItem(toh)!!

    /** The reader of a book, pushed as the app pushes it, its page ready. */
    private fun reader(toh: String, ready: Boolean = true): Pair<FragmentActivity, ReadingViewController> {
        // The reader is built from the book's assets and started from a fresh main activity.
        // pushed() then launches the container that shows it.
        startFragment(launch(MainActivity::class.java), ReadingViewController(BookAssetsManager.shared.getBookAssets(book(toh))))
        val activity = pushed()
        val reader = activity.shown<ReadingViewController>()
        // The page-ready message is what prompts the reader to send its content scripts. It is
        // posted unless the caller asks for the reader before that point.
        if (ready) post(reader, "onReaderPageReady")
        return activity to reader
    }

    /** The overview of Toh 1, opened from the library filter. */
    private fun overview(): Pair<FragmentActivity, BookOverViewViewController> {
        // Toh 1's overview is reached by tapping its row in a filter already set to toh:1.
        startFragment(launch(MainActivity::class.java), LibraryFilterViewController("toh:1"))
        tap(pushed().findViewById<RecyclerView>(R.id.recycler_view), "The Sutra of the Quiet Lake")
        val activity = pushed()
        return activity to activity.shown()
    }

    private fun state(toh: String): BookReadingState {
        // The state arrives through a callback, so the helper waits for it before returning.
        var state: BookReadingState? = null
        UserDataDataBase.shared.readingState(toh) { state = it }
        await("the reading state") { state != null }
        return state!!
    }

    @Test
    fun overviewSendsTheDescriptionAndActsOnItsButtons() {
        val (activity, overview) = overview()
        assertTrue(shadowOf(overview.webView).lastLoadedUrl.endsWith("webview/info.html"))
        post(overview, "onInfoPageReady")
        // The description is the book's JSON in Base64. Base64.DEFAULT inserts line breaks, and
        // each one is written as an escaped \n to match how it appears inside the script string.
        val description = Base64.encodeToString(book("1").json.encodeToByteArray(), Base64.DEFAULT).replace("\n", "\\n")
        assertTrue(scripts(overview).any { it.contains("loadInfoPageContent") && it.contains(description) })
        // With the user data just reset, the page is told to offer start instead of continue.
        assertTrue(scripts(overview).any { it.contains("changeInfoPageContinueButtonToStart") })
        post(overview, "onInfoPageContentLoaded")
        // The web view is shown only once the page reports that its content has loaded.
        assertEquals(View.VISIBLE, overview.webView.visibility)

        // Start pushes a reader. Read more pushes a reader whose go-to script names the summary
        // file once its page is ready.
        post(overview, "onInfoPageStartClicked")
        assertEquals(ReadingViewController::class.java, pushed().shown<ReadingViewController>().javaClass)
        post(overview, "onInfoPageSummaryReadMoreCLicked")
        val summary = pushed().shown<ReadingViewController>()
        post(summary, "onReaderPageReady")
        assertTrue(scripts(summary).any { it.contains("gotoReaderPageContent") && it.contains("\"filename\":\"summary\"") })

        // Favourite and share each show a bottom sheet as a child fragment under its own tag.
        post(overview, "onInfoPageFavoriteClicked")
        assertTrue(overview.childFragmentManager.findFragmentByTag("bookstate") is BookStateViewController)
        post(overview, "onInfoPageShareClicked")
        assertTrue(overview.childFragmentManager.findFragmentByTag("download") is DownloadListViewController)
        // Close finishes the overview's activity.
        post(overview, "onInfoPageClose")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun readingStateTogglesOneAtATimeAndTheStarFollows() {
        val (_, overview) = overview()
        post(overview, "onInfoPageReady")
        // Each choice reopens the sheet, taps a row and settles, so the toast and the database
        // write have landed.
        fun choose(row: Int) {
            post(overview, "onInfoPageFavoriteClicked")
            val sheet = overview.childFragmentManager.findFragmentByTag("bookstate") as BookStateViewController
            sheet.dialog!!.findViewById<View>(row).performClick()
            Host.settle()
        }
        choose(R.id.want_to_read_view)
        assertEquals("Marked as Want To Read", ShadowToast.getTextOfLatestToast())
        assertTrue(state("1").isWantToRead)
        // The icon script carries "Solid" while a state is set, and "Outline" once none is.
        assertTrue(scripts(overview).last { it.contains("FavoriteButtonIcon") }.contains("Solid"))
        choose(R.id.reading_now_view)
        // Choosing another state clears the one before: only one state is set at a time.
        state("1").let { assertTrue(it.isReadingNow && !it.isWantToRead && !it.isFinished) }
        // Choosing the set state again unsets it, and the toast says so.
        choose(R.id.reading_now_view)
        assertEquals("Unmarked from Reading Now", ShadowToast.getTextOfLatestToast())
        assertFalse(state("1").isReadingNow)
        assertTrue(scripts(overview).last { it.contains("FavoriteButtonIcon") }.contains("Outline"))
    }

    @Test
    fun downloadsAreQueuedAndOfferedAndTheLinkIsShared() {
        val (_, overview) = overview()
        post(overview, "onInfoPageShareClicked")
        fun sheet() = overview.childFragmentManager.findFragmentByTag("download") as DownloadListViewController
        // The PDF row queues one DownloadManager request and shows a toast with its file name.
        sheet().dialog!!.findViewById<View>(R.id.pdf_text_view).performClick()
        Host.settle()
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloads = shadowOf(manager)
        assertEquals(1, downloads.requestCount)
        assertEquals("Downloading toh1.pdf", ShadowToast.getTextOfLatestToast())
        // Reads the id of the single queued download from the manager's cursor.
        val id = manager.query(DownloadManager.Query()).use { it.moveToNext(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        // The request is marked successful and completion is broadcast, as the system does when a
        // file is done. The app then pushes a screen naming the file.
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        Host.settle()
        assertEquals("toh1.pdf", pushed().findViewById<TextView>(R.id.file_text_view).text.toString())

        // A copy of the description without a link. The EPUB row then queues nothing, so the
        // request count stays at 1.
        val noLink = DownloadListViewController(book("1").makeBookDescription()!!.copy(link = null))
        noLink.show(overview.childFragmentManager, "nolink")
        Host.settle()
        noLink.dialog!!.findViewById<View>(R.id.epub_text_view).performClick()
        assertEquals(1, downloads.requestCount)
        // Sharing the URL starts a chooser whose wrapped intent carries the book's link as text.
        noLink.dialog!!.findViewById<View>(R.id.share_url_text_view).performClick()
        val share = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://texts.example/translation/toh1.html", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun readerTalksToItsPage() {
        val (activity, reader) = reader("3")
        // Toh 3 is the tantra text, so opening it first shows the TantraWarringDialog.
        assertTrue(ShadowDialog.getLatestDialog() is TantraWarringDialog)
        // After the page is ready, the reader sends bookmarks, style, quotes and content, each
        // checked by its method name.
        listOf("updateReaderPageBookmarks", "updateReaderPageStyle", "updateReaderPageQuotes", "loadReaderPageContent").forEach { method ->
            assertTrue(method, scripts(reader).any { it.contains(method) })
        }
        // With prev null the previous link becomes invisible but keeps its space; the next link
        // shows the next section's text.
        post(reader, "onReaderPageSectionUpdated", """{"prev":null,"current":{"anchor":"chapter-1","text":"The First Teaching"},"next":{"anchor":"chapter-2","text":"The Second Teaching"}}""")
        assertEquals("The Second Teaching", activity.findViewById<TextView>(R.id.next_text_view).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.prev_layout).visibility)
        // Hiding the page info disables the top bar, and showing it enables the bar again.
        post(reader, "onReaderPageHidesInfo")
        assertFalse(activity.findViewById<View>(R.id.top_bar).isEnabled)
        post(reader, "onReaderPageShowsInfo")
        assertTrue(activity.findViewById<View>(R.id.top_bar).isEnabled)
        // The status names the current anchor. It is saved and used when the book is opened again
        // below.
        post(reader, "onReaderPageStatusChanged", "\"chapter-2\"")
        // A link clicked in the page starts a view intent on it.
        post(reader, "onReaderPageHyperlinkClicked", """{"hyperlink":"https://texts.example/about"}""")
        assertEquals("https://texts.example/about", started()!!.dataString)

        // Reopening Toh 3 goes straight to the saved chapter-2.
        val (_, again) = reader("3")
        assertTrue(scripts(again).any { it.contains("gotoReaderPageContent") && it.contains("chapter-2") })
        // Finishing the page marks the book finished in the user database and shows a toast.
        post(again, "onReaderPageFinishedReading")
        assertTrue(state("3").isFinished)
        assertEquals("Marked as Finished", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun themeStepsTheFontWithinBoundsAndColoursTheFrame() {
        val (activity, reader) = reader("1")
        activity.findViewById<View>(R.id.font_button_image_view).performClick()
        val theme = shadowOf(app).latestPopupWindow.contentView
        // After twenty steps each way the size ends at 40 and then at 10, the bounds the steps are
        // held within.
        repeat(20) { theme.findViewById<View>(R.id.add_font_size_button).performClick() }
        assertEquals(40, ReadingThemeManager.shared.fontSize)
        repeat(20) { theme.findViewById<View>(R.id.sub_font_size_button).performClick() }
        assertEquals(10, ReadingThemeManager.shared.fontSize)
        // The fourth theme is black and the second font is serif. Font buttons select one at a
        // time.
        theme.findViewById<View>(R.id.theme_button_4).performClick()
        theme.findViewById<View>(R.id.font_button_2).performClick()
        Host.settle()
        assertEquals("black", ReadingThemeManager.shared.theme)
        assertTrue(theme.findViewById<View>(R.id.font_button_2).isSelected && !theme.findViewById<View>(R.id.font_button_1).isSelected)
        // The toolbar's background turns opaque black to match the theme.
        assertEquals(0xff000000.toInt(), (activity.findViewById<View>(R.id.tool_bar).background as ColorDrawable).color)
        // The last script sent to the page carries both the theme and the font.
        assertTrue(scripts(reader).last().contains("\"theme\":\"black\"") && scripts(reader).last().contains("serif"))
    }

    @Test
    fun contentsGoToTheirPlaceAndListThisBooksHighlights() {
        val (_, reader) = reader("1")
        // Marks chapter-1 as the current section before the contents open.
        post(reader, "onReaderPageSectionUpdated", """{"current":{"anchor":"chapter-1","text":"The First Teaching"}}""")
        reader.view!!.findViewById<View>(R.id.content_button_image_view).performClick()
        val contents = pushed()
        val list = contents.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows in order: the front sections, then each chapter's number followed by its title.
        assertEquals(listOf("Summary", "Introduction", "1.", "The First Teaching", "2.", "The Second Teaching"), texts(list))
        // Picking a chapter closes the contents and sends the reader there.
        tap(list, "The Second Teaching")
        assertTrue(contents.isFinishing)
        assertTrue(scripts(reader).last().contains("gotoReaderPageContent") && scripts(reader).last().contains("chapter-2"))

        // One bookmark and one quote, both in chapter 1, to fill the highlights tab.
        post(reader, "onReaderPageBookmarkClicked", """{"bookmarkId":"chapter-1.2","title":"The First Teaching","prefix":"1.2","filename":"chapter-1","text":"The stillness teaches"}""")
        post(reader, "onReaderPageUpdateQuote", """{"id":"q1","toh":"1","section":"chapter-1","content":"every heron","locationData":"chapter-1.1","milestone":"1.1","shareText":"every heron","title":"The First Teaching"}""")
        reader.view!!.findViewById<View>(R.id.content_button_image_view).performClick()
        val highlights = pushed()
        highlights.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        Host.settle()
        val rows = highlights.findViewById<RecyclerView>(R.id.recycler_view)
        // Each highlight shows its title and milestone, the day it was saved (here "Today") and
        // its text, with the bookmark listed first.
        assertEquals(listOf("The First Teaching | 1.2", "Today", "The stillness teaches", "The First Teaching | 1.1", "Today", "every heron"), texts(rows))
        // A long press on a highlight opens its action sheet.
        rows.getChildAt(0).performLongClick()
        Host.settle()
        assertTrue(highlights.shown<ContentsViewController>().childFragmentManager.findFragmentByTag("content_action_sheet") is BottomSheetDialogFragment)
        // The info button pushes this book's overview.
        highlights.findViewById<View>(R.id.info_page_image_view).performClick()
        assertEquals(BookOverViewViewController::class.java, pushed().shown<BookOverViewViewController>().javaClass)

        // After a visit to the contents tab the highlights still follow a delete; a closed screen's don't.
        val tabs = highlights.findViewById<TabLayout>(R.id.tab_layout)
        // Switching away and back rebuilds the highlights tab, so the delete below checks that the
        // rebuilt list still follows the database.
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(1)!!.select()
        UserDataDataBase.shared.deleteQuote("q1")
        // Three texts remain: the bookmark's title, its day and its text.
        await("the list without the quote") { texts(rows).size == 3 }
        val adapter = rows.adapter!!
        // The contents controller is removed while its adapter is kept. The new bookmark must not
        // reach that adapter, so its count stays at 1.
        highlights.supportFragmentManager.beginTransaction().remove(highlights.shown()).commitNow()
        UserDataDataBase.shared.toggleBookmark("1", Bookmark("chapter-1.3", "The First Teaching", "1.3", "chapter-1", "The heron"))
        // Waits on the table itself, since the closed screen's list no longer shows changes.
        await("the new bookmark") { UserDataDataBase.shared.query("select * from bookmark").use { it.count } == 2 }
        Host.settle()
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun inBookSearchGoesToTheParagraph() {
        val (activity, reader) = reader("2")
        activity.findViewById<View>(R.id.search_button_image_view).performClick()
        val search = pushed()
        search.findViewById<androidx.appcompat.widget.SearchView>(R.id.search_view).setQuery("lamp", false)
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // Toh 2 gives six result rows for "lamp".
        await("the results") { list.childCount == 6 }
        // Picking the first result closes the search and sends the reader there, with the keyword.
        list.getChildAt(0).performClick()
        Host.settle()
        assertTrue(search.isFinishing)
        assertTrue(scripts(reader).last().contains("gotoReaderPageSearchResult") && scripts(reader).last().contains("\"keywords\":[\"lamp\"]"))
    }

    @Test
    fun popupsShowTheirEntryAndOpenTheNext() {
        val (_, reader) = reader("1")
        // The glossary id opens a popup page whose query carries that id and the book's toh.
        post(reader, "onReaderPageGlossaryClicked", "\"g1-1\"")
        val glossary = pushed()
        val popup = glossary.shown<GlossaryViewController>()
        assertTrue(shadowOf(popup.webView).lastLoadedUrl.contains("popup.html?gid=g1-1&toh=1"))
        // The popup page sets the toolbar title and the term the search button will use.
        post(popup, "updatePopupPageTitle", "\"lake\"")
        assertEquals("lake", glossary.findViewById<android.widget.Toolbar>(R.id.tool_bar).title)
        post(popup, "updatePopupPageSearchKeyword", "\"lake\"")
        // The search button closes the popup and pushes an in-book search that runs the term.
        glossary.findViewById<View>(R.id.search_button).performClick()
        Host.settle()
        assertTrue(glossary.isFinishing)
        val search = pushed()
        assertEquals(BookTextSearchViewController::class.java, search.shown<BookTextSearchViewController>().javaClass)
        await("the term's results") { search.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0 }

        // A folio link in a note popup closes the note and pushes the folio text.
        post(reader, "onReaderPageNoteClicked", "\"n1-1\"")
        val note = pushed()
        val notePopup = note.shown<NoteTextViewController>()
        post(notePopup, "onPopupPageFolioClicked", "\"1.1a\"")
        assertTrue(note.isFinishing)
        assertEquals(FoliosTextViewController::class.java, pushed().shown<FoliosTextViewController>().javaClass)
    }

    @Test
    fun bookmarksToggleAndQuotesAreSavedUpdatedAndRemoved() {
        val (activity, reader) = reader("1")
        // The same bookmark posted twice is added and then removed: it toggles.
        val bookmark = """{"bookmarkId":"summary.1","title":"Summary","prefix":"s.1","filename":"summary","text":"The lake"}"""
        fun count(table: String) = UserDataDataBase.shared.query("select count(*) from $table").use { it.moveToFirst(); it.getInt(0) }
        post(reader, "onReaderPageBookmarkClicked", bookmark)
        assertEquals(1, count("bookmark"))
        assertTrue(scripts(reader).last().contains("updateReaderPageBookmarks") && scripts(reader).last().contains("summary.1"))
        post(reader, "onReaderPageBookmarkClicked", bookmark)
        assertEquals(0, count("bookmark"))
        val quote = """{"id":"q9","toh":"1","section":"summary","content":"every stillness","locationData":"summary.1","milestone":"s.1","shareText":"every stillness","title":"Summary"}"""
        post(reader, "onReaderPageUpdateQuote", quote)
        // The second post changes only the content text. The same id updates the row, so one row
        // remains.
        post(reader, "onReaderPageUpdateQuote", quote.replace("every stillness\",\"loc", "every stillness rests\",\"loc"))
        assertEquals(1, count("bookQuotes"))
        // The quote menu opens as a bottom sheet. Delete there only asks the page to remove the
        // selection; the page's delete message is what removes the row.
        post(reader, "onReaderPagePopupQuoteMenu", """{"selectionBounds":{"x":1,"y":2,"width":3,"height":4},"quote":$quote}""")
        val menu = reader.childFragmentManager.findFragmentByTag("readingVCactionsheet") as BottomSheetDialogFragment
        menu.dialog!!.findViewById<View>(R.id.delete_action_view).performClick()
        assertTrue(scripts(reader).last().contains("removeReaderPageQuoteBySelection"))
        post(reader, "onReaderPageDeleteQuote", quote)
        assertEquals(0, count("bookQuotes"))

        val webView = activity.findViewById<co.i84000.readingroom.pages.reading.ReadingWebView>(R.id.web_view)
        // The web view's delegate handles the highlight and feedback menu items directly.
        webView.delegate!!.webViewWannaHighlight(webView)
        assertTrue(scripts(reader).last().contains("createReaderPageQuoteBySelection"))
        webView.delegate!!.webViewWannaFeedback(webView)
        // The feedback script answers with the Base64 of "1.1" inside a JSON string. That becomes
        // the milestone in the contact link, with the toh written as "Toh 1" and URL-encoded.
        Shadow.extract<RecordingWebView>(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"${Base64.encodeToString("1.1".toByteArray(), Base64.NO_WRAP)}\"")
        assertEquals("https://readingroom.example/about/contact?toh=Toh%201&milestone=1.1#suggest-a-correction-section", started()!!.dataString)
        webView.delegate!!.webViewWannaFeedback(webView)
        // A null answer leaves the milestone empty, but the link still opens.
        Shadow.extract<RecordingWebView>(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals("https://readingroom.example/about/contact?toh=Toh%201&milestone=#suggest-a-correction-section", started()!!.dataString)
    }

    @Test
    fun switchBookLoadsTheOtherTextAndIgnoresAnUnknownToh() {
        val (_, reader) = reader("1")
        // An unknown toh leaves the reader on its current book.
        post(reader, "onReaderPageNeedsGoToTOH", """{"tohId":"999"}""")
        assertEquals("1", reader.bookAssets.toh)
        // A bookmark and a quote for Toh 2 are saved before the switch, so the reader has to send
        // them for the new book.
        UserDataDataBase.shared.toggleBookmark("2", Bookmark("summary.1", "Summary", "s.1", "summary", "The garland teaches"))
        UserDataDataBase.shared.updateQuote(BookQuote("q2", "2", "summary", "every blossom", "summary.1", "s.1", "every blossom", "Summary"))
        // Only scripts sent after the switch are checked.
        val before = scripts(reader).size
        post(reader, "onReaderPageNeedsGoToTOH", """{"tohId":"2","section":"chapter-1"}""")
        await("the other book") { reader.bookAssets.toh == "2" }
        Host.settle()
        val sent = scripts(reader).drop(before)
        assertTrue(sent.any { it.contains("gotoReaderPageTOH") && it.contains("\"tohId\":\"2\"") })
        assertTrue(sent.any { it.contains("updateReaderPageBookmarks") && it.contains("The garland teaches") })
        assertTrue(sent.any { it.contains("updateReaderPageQuotes") && it.contains("every blossom") })
    }

    @Test
    fun deepLinkOpensItsBookElseTheMainScreen() {
        // A translation link opens the reader on its book; "TOH2" in the path gives toh "2".
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://texts.example/translation/TOH2.html"))
        val reading = launch(BookReadingActivity::class.java, link)
        assertEquals("2", reading.shown<ReadingViewController>().bookAssets.toh)
        // Any other link finishes the reading activity and starts the main screen instead.
        val other = launch(BookReadingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://texts.example/about")))
        assertTrue(other.isFinishing)
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
    }
}
