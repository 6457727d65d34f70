/*
 * Drives the library tab and the library filter screen through their views. It checks the
 * per-category tab lists, the two sort orders, a stress test of the sort with many equal keys, the
 * filter's typed prefixes and suggestions, and opening a book from a result. Rows are read back as
 * texts in layout order and kept only where they are titles.
 */
package co.i84000.readingroom

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.pages.entry.MainActivity
import co.i84000.readingroom.pages.entry.MainViewController
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.library.LibraryController
import co.i84000.readingroom.pages.library.SortListViewController
import co.i84000.readingroom.pages.library.LibraryFilterViewController
import co.i84000.readingroom.pages.reading.BookOverViewViewController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LibraryTest : AppTest() {

    // The books in Toh order, and when they were first published (the newer manifest adds two).
    private val toh = listOf("The Sutra of the Quiet Lake", "The Garland of Morning Light", "The Tantra of the Hidden Gate",
        "The Discourse on the Bridge", "The Account of the Seven Rivers")
    /**
     * Toh 3 has no entry, so its lookup gives null. sortedByDescending puts that null last when
     * the date order is checked.
     */
    private val firstPublished = mapOf(toh[0] to 1600000000, toh[1] to 1650000000, toh[3] to 1765000000, toh[4] to 1764000000)

    /**
     * Keeps book titles only, dropping headers and the other texts in each row.
     */
    private fun rows(view: View) = texts(view.findViewById(R.id.recycler_view)).filter { it.startsWith("The ") }

    @Test
    fun libraryTabsListBooksSortAndOpenTheFilter() {
        val activity = launch(MainActivity::class.java)
        // Setting selectedItemId switches tabs as a user's tap does; the settle lets the library
        // list load.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_library
        Host.settle()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // The first tab holds every category, and one tab follows for each category.
        assertEquals(listOf("All Texts", "Discourses", "Tantra"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        val all = rows(activity.window.decorView)
        assertTrue(all.containsAll(listOf("The Sutra of the Quiet Lake", "The Garland of Morning Light")))
        assertTrue("All Texts leaves tantra texts out", "The Tantra of the Hidden Gate" !in all)

        tabs.getTabAt(2)!!.select()
        Host.settle()
        assertEquals(listOf("The Tantra of the Hidden Gate"), rows(activity.window.decorView))

        tabs.getTabAt(1)!!.select()
        Host.settle()
        activity.findViewById<View>(R.id.sort_button).performClick()
        // latestPopupWindow is the sort menu the button just opened; its toh row picks the Toh
        // order.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.toh_view).performClick()
        Host.settle()
        val byToh = rows(activity.window.decorView)
        // Sorting by position in toh must leave the list as shown, for example Quiet Lake before
        // Garland.
        assertEquals(byToh.sortedBy { toh.indexOf(it) }, byToh)
        activity.findViewById<View>(R.id.sort_button).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.date_view).performClick()
        Host.settle()
        val byDate = rows(activity.window.decorView)
        // Newest first by firstPublished, so Toh 4 comes before Toh 5 and Toh 1 comes after Toh 2.
        assertEquals(byDate.sortedByDescending { firstPublished[it] }, byDate)
        // At least two rows, so the order check compares something.
        assertTrue(byDate.size >= 2)
        // Enough books sharing an index, a date and a reading time to trip a sort that never
        // answers "equal".
        val library = activity.shown<MainViewController>().tabViewControllers[R.id.navigation_library] as LibraryController
        // i * 7 % 3 cycles through 0, 1 and 2 (i = 1 gives 7 % 3 = 1), splitting the 64 models
        // into three groups of equal values.
        val shared = (0 until 64).map { (it * 7 % 3).toLong() }
        // The same n fills several of the constructor's fields, so models in one group tie on
        // every key a sort may use.
        val many = shared.mapIndexed { i, n -> BookCellModel("$i", "Toh $i", false, n, "T$i", n.toInt(), 0, null, false, true, false, n) }
        // Every sort type is applied and the list set again. A comparator that breaks its contract
        // can make the JDK sort throw on a list this size.
        for (sort in SortListViewController.SortType.values()) {
            library.adapter.sortType = sort
            library.adapter.setBooks(many)
        }

        activity.findViewById<View>(R.id.search_button).performClick()
        assertEquals(LibraryFilterViewController::class.java, pushed().shown<LibraryFilterViewController>().javaClass)
    }

    @Test
    fun filterSuggestsSearchesByPrefixAndOpensALocalBook() {
        // startFragment queues an intent from the main activity; pushed() then launches the
        // container that shows the filter.
        startFragment(launch(MainActivity::class.java), LibraryFilterViewController())
        val filter = pushed()
        val search = filter.findViewById<SearchView>(R.id.search_view)
        // With an empty query the list shows the four prefix hints.
        assertEquals(listOf("Toh:number", "Title:title", "Collection:name", "Category:name"), texts(filter.findViewById(R.id.recycler_view)))

        fun query(text: String): List<String> {
            // Passing false only changes the text, so the list filters as the user types without
            // submitting.
            search.setQuery(text, false)
            Host.settle()
            return texts(filter.findViewById(R.id.recycler_view))
        }
        // Prefixes match whatever their case, and may take a space after the colon.
        assertEquals(listOf("The Garland of Morning Light"), query("title:garland").filter { it.startsWith("The ") })
        assertEquals(listOf("The Tantra of the Hidden Gate"), query("toh:3").filter { it.startsWith("The ") })
        assertEquals(listOf("The Tantra of the Hidden Gate"), query("Category: tantra").filter { it.startsWith("The ") })
        // A collection prefix matches part of a collection's name, here "light".
        assertTrue(query("collection:light").containsAll(listOf("The Sutra of the Quiet Lake", "The Garland of Morning Light")))
        // A bare word finds the title that contains it.
        assertTrue(query("quiet").contains("The Sutra of the Quiet Lake"))
        // A prefix with nothing after it lists the known names of that kind as suggestions instead
        // of books.
        assertEquals(listOf("Collection:Sutras of Light", "Collection:Practice Texts"), query("collection:"))
        assertEquals(listOf("Category:Discourses", "Category:Tantra"), query("Category:"))
        // An unknown toh leaves the list empty, with no hints either.
        assertEquals(emptyList<String>(), query("toh:999"))

        // Narrows the list to one book so the tap finds its row.
        query("toh:1")
        tap(filter.findViewById<RecyclerView>(R.id.recycler_view), "The Sutra of the Quiet Lake")
        assertEquals(BookOverViewViewController::class.java, pushed().shown<BookOverViewViewController>().javaClass)
    }
}
