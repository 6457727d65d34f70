/*
 * Popup that offers the three sort orders. Tapping a row passes its SortType to action and closes
 * the popup, while the row for currentSort is dimmed and cannot be tapped.
 */
package co.i84000.readingroom.pages.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import co.i84000.readingroom.R

internal class SortListViewController(val context: Context, val currentSort: SortType) : PopupWindow(context) {

    /**
     * Defaults to a no-op, so until the caller assigns it, a tap only closes the popup.
     */
    var action: (type: SortType) -> Unit = {}

    init {
        val view = View.inflate(context, R.layout.sort_list_view_controller, null)
        contentView = view
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Being focusable and accepting outside touches lets a tap outside the popup close it.
        isFocusable = true
        isOutsideTouchable = true
        mapOf(
                R.id.toh_view to SortType.TOH,
                R.id.date_view to  SortType.DATE,
                R.id.reading_duration_view to SortType.READING).forEach {
            val item = view.findViewById<View>(it.key)
            item.setOnClickListener{ _ ->
                this.action(it.value)
                this.dismiss()
            }
            // Half alpha and disabled clicks mark the order already in use, so choosing it again
            // is impossible.
            if (currentSort == it.value) {
                item.alpha = 0.5f
                item.isClickable = false
            }
        }
    }

    enum class SortType {
        DATE,
        TOH,
        READING
    }

}
