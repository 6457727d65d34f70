/*
 * Looks up the name, description and background views of a collections cell once, when the holder
 * is built, then refills them on every bind so recycled rows reuse the same lookups.
 */
package co.i84000.readingroom.pages.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.BookCoverGenerator
import co.i84000.readingroom.pages.global.BookListDesc
import com.xwray.groupie.GroupieViewHolder

class CollectionDescViewHolder(view: View) : GroupieViewHolder(view) {

    private val nameTextView: TextView = view.findViewById(R.id.name_text_view)
    private val descriptionTextView: TextView = view.findViewById(R.id.description_text_view)
    private val bgImageView: ImageView = view.findViewById(R.id.image_view)

    fun set(item: BookListDesc, colorIndex: Int) {
        // The background comes from colorIndex rather than from the item, so the row's position
        // alone decides which cover image a collection shows.
        this.bgImageView.setImageResource(
            BookCoverGenerator.shared.normalBackgroundImageID(colorIndex))
        this.nameTextView.text = item.name
        this.descriptionTextView.text = item.description
    }
}
