/*
 * Groupie item that pairs a BookCellModel with a heading string. It inflates
 * book_detail_style_cell_with_title, creates a BookDetailStyleCellWithTitleHolder, and binds
 * through setDataWithTitle so the heading shows with the book.
 */
package co.i84000.readingroom.pages.global

import android.view.View

import co.i84000.readingroom.R

import com.xwray.groupie.Item

open class BookDetailStyleCellWithTitleModelItem(val model: BookCellModel, val title: String) : Item<BookDetailStyleCellWithTitleHolder>() {
    override fun getLayout(): Int {
        return R.layout.book_detail_style_cell_with_title
    }

    override fun createViewHolder(itemView: View): BookDetailStyleCellWithTitleHolder {
        return BookDetailStyleCellWithTitleHolder(itemView)
    }

    override fun bind(viewHolder: BookDetailStyleCellWithTitleHolder, position: Int) {
        viewHolder.setDataWithTitle(model, title)
    }
}
