// Stand-in for Groupie's Section: a header, then its groups, or its placeholder while it has none.
package com.xwray.groupie

open class Section : Group() {
    private val children = mutableListOf<Group>()
    private var header: Group? = null
    private var placeholder: Group? = null

    /** Hides the header too while the section has no rows. */
    var hideWhenEmpty = false
        set(value) {
            field = value
            notifyChanged()
        }

    fun add(group: Group) {
        group.parent = this
        children.add(group)
        notifyChanged()
    }

    fun addAll(groups: Collection<Group>) {
        groups.forEach { it.parent = this }
        children.addAll(groups)
        notifyChanged()
    }

    fun clear() {
        children.clear()
        notifyChanged()
    }

    fun setHeader(group: Group) {
        group.parent = this
        header = group
        notifyChanged()
    }

    fun setPlaceholder(group: Group) {
        group.parent = this
        placeholder = group
        notifyChanged()
    }

    /** Empty when its groups give no rows; a group with a header gives one. */
    override fun isEmpty(): Boolean = children.all { mutableListOf<Item<*>>().also(it::flatten).isEmpty() }

    override fun flatten(into: MutableList<Item<*>>) {
        if (hideWhenEmpty && isEmpty()) return
        header?.flatten(into)
        if (isEmpty()) placeholder?.flatten(into) else children.forEach { it.flatten(into) }
    }
}
