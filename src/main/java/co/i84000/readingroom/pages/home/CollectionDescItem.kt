/*
 * Wraps one collection description and its list position as a Groupie row, inflating the
 * collections cell layout and passing both values to CollectionDescViewHolder on each bind.
 */
package co.i84000.readingroom.pages.home

import android.view.View
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.BookListDesc
import com.xwray.groupie.Item

class CollectionDescItem (
        val item: BookListDesc
      , val colorIndex: Int
) : Item<CollectionDescViewHolder>() {

    override fun getLayout(): Int = R.layout.home_controller_collections_cell

    override fun createViewHolder(view: View) = CollectionDescViewHolder(view)

    override fun bind(viewHolder: CollectionDescViewHolder, position: Int) {
        viewHolder.set(item, colorIndex)
    }

}
