// Stand-in for Groupie's GroupAdapter: a RecyclerView adapter over its groups, one view type per
// layout, redrawn whenever a group changes.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun interface OnItemClickListener {
    fun onItemClick(item: Item<*>, view: View)
}

open class GroupAdapter<VH : GroupieViewHolder?> : RecyclerView.Adapter<VH>() {
    private val root = Section().also { it.onChanged = { refresh() } }
    private var rows: List<Item<*>> = emptyList()
    private var listener: OnItemClickListener? = null

    fun add(group: Group) = root.add(group)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    private fun refresh() {
        rows = mutableListOf<Item<*>>().also { root.flatten(it) }
        // Every change redraws the whole list here, unlike Groupie, which tells the adapter
        // exactly which items were inserted, removed or changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH & Any {
        val item = rows.first { it.getLayout() == viewType }
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return item.createViewHolder(view) as (VH & Any)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH & Any, position: Int) {
        val item = rows[position] as Item<GroupieViewHolder>
        val viewHolder: GroupieViewHolder = holder
        listener?.let { l -> viewHolder.itemView.setOnClickListener { l.onItemClick(item, it) } }
        item.bind(viewHolder, position)
    }
}
