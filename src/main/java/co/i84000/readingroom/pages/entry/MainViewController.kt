/*
 * The root tab bar holds one controller each for home, library, search and profile, with menu ids
 * mapped to them. It wires two callbacks: a full-text search from the library switches to the
 * search tab and runs the query there, and the profile can switch to the library tab.
 */
package co.i84000.readingroom.pages.entry

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.pages.global.TabBarController
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.home.HomeController
import co.i84000.readingroom.pages.library.LibraryController
import co.i84000.readingroom.pages.profile.ProfileController
import co.i84000.readingroom.pages.search.SearchController

class MainViewController: TabBarController() {

    private val home = HomeController()
    private val library = LibraryController()
    val search = SearchController()
    private val profile = ProfileController()

    override val menuID: Int? = R.menu.bottom_nav_menu

    /**
     * The getter builds a new map on each read, but it always holds the same four controller
     * instances.
     */
    override val tabViewControllers: Map<Int, ViewController> get() = mapOf(
        R.id.navigation_home to home,
        R.id.navigation_library to library,
        R.id.navigation_search to search,
        R.id.navigation_profile to profile
    )

    /**
     * This holds the tab switch that was requested while the fragment state was saved, when a
     * transaction can no longer commit. onResume runs it once and then resets it to a no-op.
     */
    private var saveActions = {}
    override fun onResume() {
        super.onResume()
        saveActions()
        saveActions = {}
    }

    override fun viewDidLoad() {
        super.viewDidLoad()

        // The search call is queued through DispatchQueue.main.async after the switch, rather than
        // run inline.
        library.fullTextSearchAction = { q ->
            if (isStateSaved) {
                saveActions = {
                    switch(R.id.navigation_search)
                    DispatchQueue.main.async { search.search(q) }
                }
            } else {
                switch(R.id.navigation_search)
                DispatchQueue.main.async { search.search(q) }
            }
        }

        profile.switchToLibraryVC = {
            switch(R.id.navigation_library)
        }
    }

}
