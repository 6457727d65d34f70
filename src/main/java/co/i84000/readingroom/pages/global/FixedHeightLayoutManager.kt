/*
 * A vertical list layout manager: items inflated from XML fill the parent's width and get the
 * fixed pixel height passed in.
 */
package co.i84000.readingroom.pages.global

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FixedHeightLayoutManager(context: Context, private val fixedHeight: Int) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    /**
     * Any size set in the item XML is ignored in favour of these values.
     */
    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, fixedHeight)
    }

}
