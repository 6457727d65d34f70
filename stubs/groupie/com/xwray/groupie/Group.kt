// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members the
// app calls, written from its calls. Groups nest; GroupAdapter flattens them into rows.
package com.xwray.groupie

abstract class Group {
    internal var parent: Group? = null
    internal var onChanged: (() -> Unit)? = null

    internal abstract fun flatten(into: MutableList<Item<*>>)

    open fun isEmpty(): Boolean = false

    /** Tells the adapter that holds this group to redraw. */
    fun notifyChanged() {
        onChanged?.invoke()
        parent?.notifyChanged()
    }
}
