/*
 * Base holder for book cells; its setData does nothing until overridden.
 */
package co.i84000.readingroom.pages.global

import android.view.View

import com.xwray.groupie.GroupieViewHolder

open class BookDetailStyleCellHolder(view: View) : GroupieViewHolder(view) {

    open fun setData(model: BookCellModel) {
    }
}
