/*
 * Shows a screen that lists newly published books, fetched from BookCollectionManager into one
 * Groupie section. A tapped row takes one of three paths: a locally held book opens
 * BookOverViewViewController, a coming-soon book opens its URL through an ACTION_VIEW intent, and
 * any other book shows an upgrade dialog. The private adapter is also the overview controller's
 * delegate, so selecting a location pushes ReadingViewController and closing pops the overview.
 */
package co.i84000.readingroom.pages.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.go84000AppInfoPage
import co.i84000.readingroom.pages.global.AnyGroupAdapter
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.global.BookCollectionManager
import co.i84000.readingroom.pages.global.BookDetailStyleCellModelItem
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.ViewController
import co.i84000.readingroom.pages.reading.BookAssets
import co.i84000.readingroom.pages.reading.BookOverViewViewController
import co.i84000.readingroom.pages.reading.BookOverViewViewControllerDelegate
import co.i84000.readingroom.pages.reading.Location
import co.i84000.readingroom.pages.reading.ReadingViewController
import com.xwray.groupie.Section

class NewPublicationListViewController : ViewController() {
    override val layoutID: Int?
        get() = R.layout.new_publication_list_view_controller

    override fun viewDidLoad() {
        super.viewDidLoad()

        // Without a toolbar, setup stops here and the list is never attached.
        val toolBar = findViewById<Toolbar>(R.id.tool_bar) ?: return
        toolBar.setNavigationOnClickListener { this.pop() }

        // The !! throws if the layout lacks recycler_view.
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = LibraryFilteredDataAdapter(this)
    }

    /**
     * Keeps the host controller so it can reach its context and navigation stack; pushes and
     * dialogs both go through it.
     */
    private class LibraryFilteredDataAdapter(private val host: ViewController)
        : AnyGroupAdapter(), BookOverViewViewControllerDelegate {

        private val section = Section()

        init {
            add(section)
            setOnItemClickListener { item, view ->
                if (item is BookDetailStyleCellModelItem) {
                    showModel(item.model)
                }
            }
            // Each fetched model becomes one detail-style row, appended in the order received.
            BookCollectionManager.shared.fetchNewPublicationBooks {
                it.forEach {
                    section.add(BookDetailStyleCellModelItem(it))
                }
            }
        }

        /**
         * inLocal takes priority over isComingSoon when both are true. A local model with no
         * database row, or a coming-soon model with no url, does nothing.
         */
        private fun showModel(model: BookCellModel) {
            if (model.inLocal) {
                val item = TextContentDataBase.shared.queryBookItem(model.toh)
                item?.let {
                    val controller = BookOverViewViewController(it)
                    controller.delegate = this
                    host.push(controller)
                }
            } else if (model.isComingSoon) {
                model.url?.let {
                    go(it)
                }
            } else {
                showNewTextAvailable()
            }
        }

        private fun go(urlString: String) {
            val uri = Uri.parse(urlString)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            // If the host has no context, the intent is silently dropped.
            host.context?.startActivity(intent)
        }

        private fun showNewTextAvailable() {
            val builder = AlertDialog.Builder(host.context)
            builder.setMessage("The text is available in the latest version, click to upgrade.")
            builder.setPositiveButton("Go") { dialog, id ->
                val context = host.context!!
                go84000AppInfoPage(context)
            }
            builder.setNegativeButton("Cancel", null)
            val dialog: AlertDialog = builder.create()
            dialog.show()
            // The buttons are recolored after show(), once the dialog has built them.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)

        }

        /**
         * The reader is pushed onto the overview controller, not onto the host.
         */
        override fun bookOverViewViewControllerDidSelected(
            viewController: BookOverViewViewController,
            bookAssets: BookAssets,
            location: Location?
        ) {
            val readViewController = ReadingViewController(bookAssets, location)
            viewController.push(readViewController)
        }

        override fun bookOverViewViewControllerDidClose(viewController: BookOverViewViewController) {
            viewController.pop()
        }

    }

}
