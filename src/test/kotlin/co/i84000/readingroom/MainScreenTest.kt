/*
 * Tests the main screen and app-wide flows. It covers the tabs and the one-time intro, the
 * manifest refresh with its conditional second request, the home list's navigation, and how the
 * container activity rebuilds a pushed screen from its intent. It also covers the library search
 * handing over to the search tab, and the push-token, store-page and review paths. Each test
 * launches MainActivity on top of the state AppTest resets.
 */
package co.i84000.readingroom

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.library.utils.go84000AppInfoPage
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.pages.entry.FragmentContainerActivity
import co.i84000.readingroom.pages.entry.MainActivity
import co.i84000.readingroom.pages.entry.MainViewController
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.MessagingService
import co.i84000.readingroom.pages.global.RequestReviewController
import co.i84000.readingroom.pages.home.NewPublicationListViewController
import co.i84000.readingroom.pages.library.LibraryFilterViewController
import co.i84000.readingroom.pages.reading.BookOverViewViewController
import co.i84000.readingroom.pages.search.SearchController
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class MainScreenTest : AppTest() {

    @Test
    fun startShowsTheTabsAndTheIntroOnce() {
        val activity = launch(MainActivity::class.java)
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(listOf("Home", "Library", "Search", "Profile"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        val intro = activity.findViewById<View>(R.id.video_view_container)
        assertEquals(View.VISIBLE, intro.visibility)
        // The flag is saved as soon as the intro shows, even before it is closed.
        assertTrue(defaultSharedPreferences().getBoolean("MainActivity.IntroductionShowed", false))
        activity.findViewById<View>(R.id.close_launchVideoButton).performClick()
        assertEquals(View.GONE, intro.visibility)
        // A second launch reads the saved flag and keeps the intro hidden.
        val again = launch(MainActivity::class.java)
        assertEquals(View.GONE, again.findViewById<View>(R.id.video_view_container).visibility)
    }

    @Test
    fun manifestRefreshTakesANewerManifestOnceThenGets304() {
        // A minute in the past, cut to whole seconds. The RFC 1123 format carries no fractions, so
        // the stated date and the file time match exactly.
        val time = Instant.now().minusSeconds(60).let { Instant.ofEpochSecond(it.epochSecond) }
        val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(time.atOffset(ZoneOffset.UTC))
        val manifest = File(Host.serverFolder, "manifest.v2.json")
        // The bundled manifest is copied with its modifiedSince value replaced by that date; the
        // regex takes the whole quoted value.
        manifest.writeText(File("src/test/resources/server/manifest.v2.json").readText()
            .replace(Regex("\"modifiedSince\": \"[^\"]*\""), "\"modifiedSince\": \"$date\""))
        // The served file's modified time is set to the same instant as the stated date.
        manifest.setLastModified(time.toEpochMilli())
        var changes = 0
        val listener = BookCollectionManager.shared.addCollectionChangedListener { changes++ }
        // answered holds the status of each response. The current size marks where this test's
        // answers begin, so earlier requests are not counted.
        val answered = Host.server.answered.size
        launch(MainActivity::class.java)
        // The launch fetches the manifest, and the listener counts one change when the newer
        // collection is taken.
        await("the newer manifest") { changes == 1 }
        // The first answer after the launch is a full 200.
        assertEquals(200, Host.server.answered[answered])
        var books = listOf<String>()
        // Toh 5 exists only in the newer manifest, so finding it shows the new collection is the
        // one in use.
        BookCollectionManager.shared.searchWithToh("5") { found -> books = found.map { it.title } }
        await("the new text") { books == listOf("The Account of the Seven Rivers") }

        // A second update asks again. The server answers 304 and the listener count stays at 1.
        BookCollectionManager.shared.update()
        await("the second answer") { Host.server.answered.size == answered + 2 }
        Host.settle()
        assertEquals(304, Host.server.answered.last())
        assertEquals(1, changes)
        // The manager is shared, so the listener is removed before the next test.
        listener.dispose()
    }

    @Test
    fun homeListsCollectionsAndOpensTheFilterAndNewPublications() {
        val activity = launch(MainActivity::class.java)
        val home = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Collection names from the manifest appear as rows on the home list.
        assertTrue(texts(home).containsAll(listOf("Sutras of Light", "Practice Texts")))
        tap(home, "Practice Texts")
        val filter = pushed()
        assertEquals(LibraryFilterViewController::class.java, filter.shown<LibraryFilterViewController>().javaClass)
        // The filter screen shows the collection query it was given.
        assertTrue(texts(filter.window.decorView).contains("Collection:Practice Texts"))
        val rows = texts(filter.findViewById(R.id.recycler_view))
        assertTrue(rows.contains("The Garland of Morning Light") && rows.contains("The Tantra of the Hidden Gate"))
        // Quiet Lake is not in that collection, so it is left out.
        assertFalse(rows.contains("The Sutra of the Quiet Lake"))

        // The main activity keeps its views behind the pushed screen, so the entry can still be
        // tapped there.
        tap(activity.window.decorView, "New Publications")
        val list = pushed()
        assertEquals(NewPublicationListViewController::class.java, list.shown<NewPublicationListViewController>().javaClass)
        tap(list.findViewById(R.id.recycler_view), "The Garland of Morning Light")
        assertEquals(BookOverViewViewController::class.java, pushed().shown<BookOverViewViewController>().javaClass)
        // touch goes through the window, so whatever back control sits over that text takes the
        // tap and finishes the list screen.
        touch(list, "Back")
        assertTrue(list.isFinishing)
    }

    @Test
    fun pushedScreensShowByClassOrObjectAndStayEmptyForAnUnknownId() {
        val activity = launch(MainActivity::class.java)
        // startFragment takes either a class or a built controller, and both end up as the shown
        // fragment of the pushed container.
        startFragment(activity, SearchController::class)
        assertEquals(SearchController::class.java, pushed().shown<SearchController>().javaClass)
        startFragment(activity, LibraryFilterViewController("toh:1"))
        assertEquals(LibraryFilterViewController::class.java, pushed().shown<LibraryFilterViewController>().javaClass)
        // A random id matches no kept controller, so the container starts with no fragment.
        val unknown = Intent(app, FragmentContainerActivity::class.java).putExtra("FragmentObjectID", UUID.randomUUID())
        assertNull(launch(FragmentContainerActivity::class.java, unknown).supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun libraryFullTextSearchSwitchesToTheSearchTab() {
        val activity = launch(MainActivity::class.java)
        val main = activity.shown<MainViewController>()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = R.id.navigation_library
        Host.settle()
        activity.findViewById<View>(R.id.search_button).performClick()
        val filter = pushed()
        // Submitting with true closes the filter and switches the main screen to the search tab
        // for a full-text search.
        filter.findViewById<SearchView>(R.id.search_view).setQuery("lamp", true)
        Host.settle()
        assertTrue(filter.isFinishing)
        assertEquals(R.id.navigation_search, nav.selectedItemId)
        // Counts this book's rows in the search tab; exactly one means the results were not
        // doubled.
        val found = { texts(main.search.view).count { it == "The Garland of Morning Light" } }
        await("the search results") { found() == 1 }
        // Searching the same word again has to replace the results, not add to them. The longer
        // settle lets any late duplicate arrive before the last check.
        main.search.search("lamp")
        await("the second search") { found() == 1 }
        Host.settle(1000)
        assertEquals(1, found())
    }

    @Test
    fun pushTokenIsLogged() {
        // The service is created and handed a token directly; only the log line under debugPrint
        // is checked.
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("token-840")
        assertTrue(ShadowLog.getLogsForTag("debugPrint").any { it.msg == "token-840" })
    }

    @Test
    fun storePageFallsBackToTheWebsiteAndTheReviewFlowIsAsked() {
        val activity = launch(MainActivity::class.java)
        // The app starts a view intent on the website's app page, which is the intent checked
        // here.
        go84000AppInfoPage(activity)
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://readingroom.example/resources/mobile-apps-android-ios", intent.dataString)
        // The review request is checked only through its log line naming the package.
        RequestReviewController().requestReview(activity, activity)
        Host.settle()
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("requestInAppReview (co.i84000.readingroom)") })
    }
}
