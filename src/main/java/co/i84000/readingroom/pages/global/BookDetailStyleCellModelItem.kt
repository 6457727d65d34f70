/*
 * Groupie item that shows one BookCellModel in the book_detail_style_cell layout, creating a
 * BookDetailStyleCellHolderNormal per view and passing the model to setData on each bind.
 */
package co.i84000.readingroom.pages.global

import android.view.View

import co.i84000.readingroom.R

import com.xwray.groupie.Item

open class BookDetailStyleCellModelItem(val model: BookCellModel) : Item<BookDetailStyleCellHolder>() {
    override fun getLayout(): Int {
        return R.layout.book_detail_style_cell
    }

    override fun createViewHolder(itemView: View): BookDetailStyleCellHolder {
        return BookDetailStyleCellHolderNormal(itemView)
    }

    override fun bind(viewHolder: BookDetailStyleCellHolder, position: Int) {
        viewHolder.setData(model)
    }
}
