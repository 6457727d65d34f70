/*
 * Fills a book cell row from a BookCellModel: the title, a subtitle joining tohText and
 * readDurationString, a status label with an optional warning icon, and a cover image. The label
 * and the image follow the model's inLocal, hasNew, isTantra and isComingSoon flags.
 */
package co.i84000.readingroom.pages.global

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.BookCoverGenerator

open class BookDetailStyleCellHolderNormal(view: View) : BookDetailStyleCellHolder(view) {
    private val nameTextView = view.findViewById<TextView>(R.id.name_text_view)
    private val subNameTextView = view.findViewById<TextView>(R.id.sub_name_text_view)
    private val tohNameTextView = view.findViewById<TextView>(R.id.toh_text_view)
    private val imageView = view.findViewById<ImageView>(R.id.image_view)
    private val bgLayout = view.findViewById<View>(R.id.bg_layout)
    private val warringImageView = view.findViewById<ImageView>(R.id.warring_image_view)
    override fun setData(model: BookCellModel) {
        nameTextView.text = model.title
        subNameTextView.text = "Toh ${model.tohText} | ${model.readDurationString}"
        // For books on the device, a pending update outranks the tantra notice. When hasNew and
        // isTantra are both true, the label shows New Version Available and the warning icon is
        // hidden.
        if (model.inLocal) {
            if (model.hasNew) {
                warringImageView.isVisible = false
                tohNameTextView.text = "New Version Available"
            } else if (model.isTantra) {
                warringImageView.isVisible = true
                tohNameTextView.text = "Tantra Text"
            } else {
                warringImageView.isVisible = false
                tohNameTextView.text = null
            }
        } else {
            // Books that are not on the device never show the warning icon; the label only tells
            // coming-soon books apart from new ones.
            warringImageView.isVisible = false
            if (model.isComingSoon) {
                tohNameTextView.text = "Coming Soon"
            } else {
                tohNameTextView.text = "New Text"
            }
        }

        //update image
        if (model.inLocal) {
            // Books on the device and books that are not on the device but are not coming soon get
            // a generated background resource keyed by toh. A coming-soon book that is not on the
            // device has its image cleared and a fixed background colour set.
            val imageId =  BookCoverGenerator.shared.normalBackgroundImageID(model.toh)
            imageView.setImageResource(imageId)
        } else if (model.isComingSoon) {
            imageView.setImageDrawable(null)
            imageView.setBackgroundColor(-4737097)
        } else {
            val imageId =  BookCoverGenerator.shared.normalBackgroundImageID(model.toh)
            imageView.setImageResource(imageId)
        }
    }

}
