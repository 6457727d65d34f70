// Stand-in for Groupie's Item: one row, of the layout it names.
package com.xwray.groupie

import android.view.View

abstract class Item<VH : GroupieViewHolder> : Group() {
    abstract fun getLayout(): Int

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH

    abstract fun bind(viewHolder: VH, position: Int)

    override fun flatten(into: MutableList<Item<*>>) {
        into.add(this)
    }
}
