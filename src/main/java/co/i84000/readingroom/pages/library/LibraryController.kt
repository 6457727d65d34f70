/*
 * Shows the library list, whose adapter is built from the tab layout and shared by the list and
 * the sort menu. viewDidLoad wires the list first, then a search button that pushes
 * LibraryFilterViewController carrying fullTextSearchAction, and then a sort button whose dropdown
 * writes the chosen order back into the adapter.
 */
package co.i84000.readingroom.pages.library

import android.content.Context
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.ViewController
import com.google.android.material.tabs.TabLayout

open class LibraryController : ViewController() {

    override val layoutID: Int? = R.layout.library_controller

    /**
     * This value is copied into each filter controller when search is tapped, so it must be set
     * before the tap; the default does nothing.
     */
    var fullTextSearchAction: ((String) -> Unit) = {}

    /**
     * Lazy, so the tab layout is looked up only after the view exists; the !! throws if the
     * adapter is accessed before then or if the layout has no tab_layout.
     */
    internal val adapter: LibraryFilteredDataAdapter by lazy {
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
        LibraryFilteredDataAdapter(tabLayout, this)
    }

    override fun viewDidLoad() {
        super.viewDidLoad()
        setupListRecyclerView()
        setupSearchButton()
        setupSortButton()
    }

    private fun setupSearchButton() {
        val searchButton = findViewById<ImageButton>(R.id.search_button) ?: return
        searchButton.setOnClickListener {
            val filterController = LibraryFilterViewController()
            filterController.fullTextSearchAction = fullTextSearchAction
            this.push(filterController)
        }
    }

    private fun setupListRecyclerView() {
        val context: Context = this.context ?: return
        val view = this.view ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun setupSortButton() {
        val sortButton = findViewById<ImageButton>(R.id.sort_button) ?: return
        sortButton.setOnClickListener { view ->
            val controller = SortListViewController(this.activity!!, adapter.sortType)
            controller.showAsDropDown(view)
            controller.action = { sort ->
                adapter.sortType = sort
            }
        }
    }

}
