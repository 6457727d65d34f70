/*
 * Screen listing finished books. Once its view loads, it wires the back icon to pop and attaches a
 * vertical list to a lazily built Adapter. It then asks UserDataDataBase for the finished-book
 * state, passing the items to the adapter's reload.
 */
package co.i84000.readingroom.pages.profile

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.global.ViewController

class FinishedController : ViewController() {
    override val layoutID: Int? = R.layout.finished_controller

    // LifeCycle
    override fun viewDidLoad() {
        super.viewDidLoad()
        val view = this.view ?: return;
        view.findViewById<View>(R.id.back_icon_image_in_finished).setOnClickListener {
            pop()
        }
        setupListRecyclerView()
        update()
    }

    // ListView
    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    private fun setupListRecyclerView() {
        // If either is missing, the list gets no layout manager or adapter, though update can
        // still fill the adapter.
        val context = this.context ?: return
        val view = this.view ?: return;

        val recyclerView = view.findViewById<RecyclerView>(R.id.finished_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
        );
        recyclerView.adapter = adapter
    }

    /**
     * Each call refetches and fully replaces the rows, so it can be called again to refresh the
     * list.
     */
    fun update() {
        UserDataDataBase.shared.finishedBookState { items ->
            adapter.reload(items)
        }
    }

}
