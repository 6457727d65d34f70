/*
 * Builds the home tab once its view loads: a vertical list of collections and a new-publications
 * entry. Picking a collection pushes a library filter whose query is "Collection:" plus that name;
 * the entry pushes the new-publications list.
 */
package co.i84000.readingroom.pages.home

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.library.LibraryFilterViewController

/**
 * Home tab: the collections, each opening the library filter on its books, and the entry to the
 * new publications.
 */
class HomeController : ViewController() {

    override val layoutID: Int? = R.layout.home_controller

    override fun viewDidLoad() {
        super.viewDidLoad()
        // Without a context or the recycler view, nothing is wired up and the screen takes no
        // taps.
        val context = this.context ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) ?: return
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The query uses the prefix form the filter's search box accepts, so a tap on "Practice
        // Texts" opens the filter on "Collection:Practice Texts".
        recyclerView.adapter = CollectionsAdapter { name ->
            push(LibraryFilterViewController("Collection:$name"))
        }
        findViewById<View>(R.id.new_publication_view)?.setOnClickListener {
            push(NewPublicationListViewController())
        }
    }
}
