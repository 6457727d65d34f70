/*
 * A horizontal list layout manager: items inflated from XML get the fixed pixel width passed in
 * and match the parent's height.
 */
package co.i84000.readingroom.pages.global

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FixedWidthLayoutManager(context: Context, private val fixedWidth: Int) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
    /**
     * Any size set in the item XML is replaced by these values.
     */
    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(fixedWidth, RecyclerView.LayoutParams.MATCH_PARENT)
    }
}
