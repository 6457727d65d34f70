/*
 * Base screen with a bottom navigation bar, where subclasses supply a menu resource and a map from
 * menu item IDs to child controllers. After the view loads, it inflates the menu. Selecting an
 * item shows the mapped controller in the fragment container, and the first item's controller is
 * shown at start.
 */
package co.i84000.readingroom.pages.global

import co.i84000.readingroom.R
import com.google.android.material.bottomnavigation.BottomNavigationView

open class TabBarController : ViewController() {
    override val layoutID : Int? = R.layout.tab_bar_controller
    open val menuID : Int? = null
    open val tabViewControllers : Map<Int, ViewController> = mapOf()

    private val navigationView : BottomNavigationView? by lazy { findViewById(R.id.nav_view) }

    /**
     * Changing the selected item goes through the same listener, which swaps in the mapped
     * controller.
     */
    fun switch(id: Int) {
        val navigationView = navigationView
        if (navigationView != null) {
            navigationView.selectedItemId = id
        }
    }

    override fun viewDidLoad() {
        super.viewDidLoad()

        val navView = navigationView
        if (navView == null) { return }
        navView.itemIconTintList = null // Stop icon becoming grey
        val menuID = menuID
        if (menuID != null) {
            navView.inflateMenu(menuID)
            navView.setOnNavigationItemSelectedListener {
                val viewController = tabViewControllers[it.itemId]

                if (viewController == null) {
                    // Returning false leaves the selection unchanged for items that have no
                    // controller.
                    return@setOnNavigationItemSelectedListener false
                }

                addChild(viewController, R.id.fragment_container)

                true
            }

            if (navView.menu.size() != 0) {
                val tabItem = navView.menu.getItem(0)
                val viewController = tabViewControllers[tabItem.itemId]
                if (viewController != null) {
                    addChild(viewController, R.id.fragment_container)
                }
            }
        }
    }
}
