/*
 * A horizontal list layout manager that gives items inflated from XML a fixed width and height.
 * Both are passed in points and converted with Screen.main.pointToPixel.
 */
package co.i84000.readingroom.pages.global

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.i84000.readingroom.library.utils.Screen

class FixedSizeLayoutManager(private val context: Context, private val fixedHeight: Float, private val fixedWidth: Float) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
    /**
     * Converted once at construction, then reused for every item.
     */
    private val h = Screen.main.pointToPixel(fixedHeight)
    private val w = Screen.main.pointToPixel(fixedWidth)

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(w, h)
    }

}
