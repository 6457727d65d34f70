/*
 * Reads the display metrics once, when Screen.main is first used, and converts between pixels and
 * density points.
 */
package co.i84000.readingroom.library.utils

import co.i84000.readingroom.pages.global.applicationContext

class Screen private constructor() {

    companion object {
        val main = Screen()
    }

    private val displayMetrics = applicationContext.resources.displayMetrics
    val scale: Float = displayMetrics.density
    val width: Int = displayMetrics.widthPixels
    val height: Int = displayMetrics.heightPixels

    val widthPoint = pixelToPoint(width)
    val heightPoint = pixelToPoint(height)

    /**
     * With density 2.0, 1080 pixels give 540 points, and pointToPixel(10.7f) truncates 21.4 to 21.
     */
    fun pixelToPoint(pixel: Int): Float = pixel / scale

    fun pointToPixel(point: Float): Int = (point * scale).toInt()

}
