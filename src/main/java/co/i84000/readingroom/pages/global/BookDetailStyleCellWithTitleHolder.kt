/*
 * Adds a heading text view to the normal book cell. setData clears the heading so a reused view
 * drops an old title, while setDataWithTitle sets it after the base fields.
 */
package co.i84000.readingroom.pages.global

import android.view.View
import android.widget.TextView

import co.i84000.readingroom.R

class BookDetailStyleCellWithTitleHolder(view: View) : BookDetailStyleCellHolderNormal(view) {
    private val titleTextView = view.findViewById<TextView>(R.id.book_detail_style_cell_title)


    fun setDataWithTitle(model: BookCellModel, title: String, ) {
        super.setData(model)
        titleTextView.text = title
    }

    override fun setData(model: BookCellModel) {
        super.setData(model)
        titleTextView.text = null
    }
}
