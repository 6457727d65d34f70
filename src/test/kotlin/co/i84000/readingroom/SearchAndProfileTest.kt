/*
 * Tests the search and profile tabs of MainActivity under Robolectric, using the row texts, taps
 * and waits that AppTest supplies. Each test opens its screen through tab, which builds and sets
 * up the activity and selects a bottom-navigation item, settling the host before and after the
 * switch. The profile test writes states, bookmarks and quotes into UserDataDataBase before it
 * builds the screen, so the first load already has data. Later steps in that test change the
 * database and rebind rows on the same screen.
 */
package co.i84000.readingroom

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.pages.entry.MainActivity
import co.i84000.readingroom.pages.global.BookReadingState
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.profile.FinishedController
import co.i84000.readingroom.pages.profile.Highlight
import co.i84000.readingroom.pages.profile.ProfileController
import co.i84000.readingroom.pages.reading.ActionSheetViewController
import co.i84000.readingroom.pages.reading.BookQuote
import co.i84000.readingroom.pages.reading.Bookmark
import co.i84000.readingroom.pages.reading.BookmarkRow
import co.i84000.readingroom.pages.reading.PageContentParams
import co.i84000.readingroom.pages.reading.ReadingViewController
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class SearchAndProfileTest : AppTest() {

    /**
     * The first settle lets the setup work finish before the tab is chosen, and the second lets
     * the chosen tab build its views before the caller reads them.
     */
    private fun tab(id: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        Host.settle()
        it.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        Host.settle()
    }

    @Test
    fun searchListsABookPerSectionThatExpandsAndOpensTheReader() {
        val activity = tab(R.id.navigation_search).get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Before any query is typed, the list holds only this prompt row.
        assertEquals(listOf("Search the words of every text in the library"), texts(list))
        activity.findViewById<SearchView>(R.id.search_view).setQuery("teaches", false)
        // Results arrive asynchronously, so the test waits until there is one "Toh " header row
        // for each of three books.
        await("the sections") { texts(list).count { it.startsWith("Toh ") } == 3 }
        assertTrue(texts(list).contains("Toh 1 | 45 min | 9 matches") && texts(list).any { it.startsWith("Toh 3 | 2 hr | ") })
        tap(list, "The Sutra of the Quiet Lake")
        // Expanding the first book adds its rows under the three headers: 3 headers plus 9 matches
        // gives 12, which agrees with "9 matches" in its header.
        assertEquals(3 + 9, list.adapter!!.itemCount)
        tap(list, "The Sutra of the Quiet Lake")
        // A second tap on the same header collapses it back to the 3 headers.
        assertEquals(3, list.adapter!!.itemCount)
        tap(list, "The Garland of Morning Light")
        // After the Garland book is expanded, the row at index 2 is clicked, and it must push the
        // reader.
        list.getChildAt(2).performClick()
        assertEquals(ReadingViewController::class.java, pushed().shown<ReadingViewController>().javaClass)
    }

    @Test
    fun profileShowsStatesAndHighlightsAndOpensThem() {
        val db = UserDataDataBase.shared
        val book = TextContentDataBase.shared.queryBookItem("1")!!
        // The first flag marks books 2 and 1 as current, and the second flag is set on book 3.
        db.changeBookState("2", BookReadingState(true, false, false))
        db.changeBookState("1", BookReadingState(true, false, false))
        db.changeBookState("3", BookReadingState(false, true, false))
        db.addLastReading("1", PageContentParams("chapter-1"))
        db.toggleBookmark("1", Bookmark("summary.1", "Summary", "s.1", "summary", "The lake teaches"))
        db.updateQuote(BookQuote("q1", "1", "summary", "every stillness", "summary.1", "s.1", "every stillness", "Summary"))
        db.updateQuote(BookQuote("q2", "2", "summary", "every blossom", "summary.1", "s.1", "every blossom", "Summary"))
        // A tall screen lets the RecyclerView lay out every row, so texts also reaches the
        // highlights near the bottom.
        RuntimeEnvironment.setQualifiers("h1200dp")
        val screen = tab(R.id.navigation_profile)
        val activity = screen.get()
        val root = activity.findViewById<View>(R.id.recycler_view)
        await("the profile") { texts(root).contains("every blossom") }
        val shown = texts(root)
        // Under the "Current" heading, book 1 is listed before book 2 (the Garland).
        assertTrue(shown.indexOf("Current") < shown.indexOf(book.enTitle) && shown.indexOf(book.enTitle) < shown.indexOf("The Garland of Morning Light"))
        assertTrue(shown.containsAll(listOf("The Tantra of the Hidden Gate", "Tantra Text")))
        // No book has the third flag yet, so the finished counter reads (0).
        assertEquals("(0)", activity.findViewById<android.widget.TextView>(R.id.finished_counter_text).text.toString())
        // Every text after the counter belongs to a highlight row, given as title, section,
        // "Today" and text. The bookmark comes first, then the quotes.
        val highlights = shown.subList(shown.indexOf("(0)") + 1, shown.size)
        assertEquals(listOf(book.enTitle, "s.1", "Today", "The lake teaches", book.enTitle, "s.1", "Today", "every stillness",
            "The Garland of Morning Light", "s.1", "Today", "every blossom"), highlights)

        tap(root, "every blossom")
        assertEquals(ReadingViewController::class.java, pushed().shown<ReadingViewController>().javaClass)
        tap(root, "(0)")
        assertEquals(FinishedController::class.java, pushed().shown<FinishedController>().javaClass)

        // A long press after a tab switch opens the sheet, whose share sends the highlight.
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // Leaving the tab and coming back rebinds the profile, and a long press must still open
        // the sheet afterwards.
        nav.selectedItemId = R.id.navigation_home
        Host.settle()
        nav.selectedItemId = R.id.navigation_profile
        Host.settle()
        (root as RecyclerView).children.first { texts(it).contains("every blossom") }.performLongClick()
        Host.settle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("profile_action_sheet") as ActionSheetViewController
        sheet.dialog!!.findViewById<View>(R.id.share_action_view).performClick()
        // Share starts a chooser, and the highlight text sits on the intent wrapped in
        // EXTRA_INTENT.
        assertEquals("every blossom", started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // A quote row's holder rebound to a bookmark shows the bookmark's marker.
        val quoteRow = root.children.first { texts(it).contains("every stillness") }
        (root.getChildViewHolder(quoteRow) as ProfileController.LastBookmarkCellViewHolder)
            .setData(Highlight(BookmarkRow(book, Bookmark("summary.1", "Summary", "s.1", "summary", "The lake teaches"), Date())))
        // Separate getDrawable calls return different objects, so the check compares their shared
        // constantState.
        val marker = app.getDrawable(R.mipmap.reading_content_marker)!!.constantState
        assertEquals(marker, quoteRow.findViewById<ImageView>(R.id.highlight_icon).drawable.constantState)

        // The header bound again, to its own view and to a new one, keeps one spacing and its count.
        db.changeBookState("3", BookReadingState(false, false, true))
        await("the finished count") { activity.findViewById<TextView>(R.id.finished_counter_text).text.toString() == "(1)" }
        // Binding with a payload reuses the header's own view. It must not add a second item
        // decoration to the want-to-read list.
        root.adapter!!.notifyItemChanged(0, "again")
        Host.settle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.want_to_read_recycler_view).itemDecorationCount)
        // Binding without a payload may use a new view, and the count must still read (1).
        root.adapter!!.notifyItemChanged(0)
        Host.settle()
        assertEquals("(1)", activity.findViewById<TextView>(R.id.finished_counter_text).text.toString())

        // A sheet open while the screen is recreated closes.
        root.children.first { texts(it).contains("every blossom") }.performLongClick()
        Host.settle()
        screen.recreate()
        Host.settle()
        // After recreation, no sheet with the profile tag remains.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("profile_action_sheet"))
    }

    @Test
    fun emptyReadingNowSwitchesToTheLibrary() {
        val activity = tab(R.id.navigation_profile).get()
        // With no current books, the placeholder text is clickable and switches the navigation to
        // the library tab.
        activity.findViewById<View>(R.id.reading_now_place_holder_text).performClick()
        Host.settle()
        assertEquals(R.id.navigation_library, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }
}
