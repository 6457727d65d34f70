/*
 * Gives Fragment a view-controller style lifecycle: a view built once from layoutID or loadView, a
 * viewDidLoad hook, and child controllers placed into container views. The first created view is
 * cached and returned by every later onCreateView, so viewDidLoad runs only for that first view.
 * Children are remembered by container id so that onAttach can place them again.
 */
package co.i84000.readingroom.pages.global

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.i84000.readingroom.library.utils.startFragment

open class ViewController : Fragment() {

    private var cachedView: View ?= null
    open val layoutID: Int ?= null
    /**
     * Keeps insertion order, with one controller per container id. A later addChild for the same
     * id overwrites the entry.
     */
    private val children = LinkedHashMap<Int, ViewController>()

    open fun addChild(vc: ViewController, containerViewId: Int) {
        val fragmentManager = childFragmentManager
        // A fragment already in the container is replaced rather than stacked on top of it.
        if (fragmentManager.findFragmentById(containerViewId) == null) {
            fragmentManager.beginTransaction().add(containerViewId, vc).commit()
        } else {
            fragmentManager.beginTransaction().replace(containerViewId, vc).commit()
        }
        children[containerViewId] = vc
    }

    open fun removeChild(containerViewId: Int) {
        children.remove(containerViewId)?.also { vc ->
            val fragmentManager = childFragmentManager
            fragmentManager.beginTransaction().remove(vc).commit()
        }
    }

    open fun <T : View?> findViewById(id: Int): T ? = view?.findViewById(id)

    fun push(vc: ViewController) {
        startFragment(vc)
    }

    fun pop() {
        // Closes the whole hosting activity, not just this fragment.
        activity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        children.forEach { entry ->
            addChild(entry.value, entry.key)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle ?) {
        super.onViewCreated(view, savedInstanceState)
        if (cachedView == null) {
            viewDidLoad()
        }
        cachedView = view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup ?, savedInstanceState: Bundle ?): View ? {
        cachedView ?.also {
            return it
        }
        // layoutID takes priority over loadView. If neither gives a view, the fragment has no
        // view.
        return layoutID ?.let {
            inflater.inflate(it, container, false)
        } ?: loadView()
    }

    open fun viewDidLoad() {}
    open fun loadView(): View ? = null
}
