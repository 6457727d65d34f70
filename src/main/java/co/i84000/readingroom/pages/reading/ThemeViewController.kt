/*
 * A popup window that lets the reader change font size, colour theme and font, and sends each
 * choice to ReadingThemeManager.shared. The init block inflates the layout, sizes the popup to its
 * content and wires the buttons. The theme and font buttons show as selected when they match the
 * manager's current value, both when the popup opens and after every tap.
 */
package co.i84000.readingroom.pages.reading

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import co.i84000.readingroom.R

class ThemeViewController(val context: Context) : PopupWindow(context) {
    init {
        val view = View.inflate(context, R.layout.theme_layout_view_controller, null)
        contentView = view
        // A background drawable is set so that, with isOutsideTouchable, touches outside can
        // dismiss the popup.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = LayoutParams.WRAP_CONTENT
        width = LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setupViews(view)
    }

    private fun setupViews(view: View) {
        setupFontSizeButton(view)
        setupThemeButton(view)
        setupFontButton(view)
    }

    private fun setupFontSizeButton(view: View) {
        val subFontSizeButton = view.findViewById<View>(R.id.sub_font_size_button)
        subFontSizeButton.setOnClickListener { ReadingThemeManager.shared.subFontSize() }
        val addFontSizeButton = view.findViewById<View>(R.id.add_font_size_button)
        addFontSizeButton.setOnClickListener { ReadingThemeManager.shared.addFontSize() }
    }

    private fun setupThemeButton(view: View) {
        val buttons = mutableMapOf(
            "white" to view.findViewById<ImageButton>(R.id.theme_button_1),
            "yellow" to view.findViewById(R.id.theme_button_2),
            "gray" to view.findViewById(R.id.theme_button_3),
            "black" to view.findViewById(R.id.theme_button_4)
        )

        // Preselects the button whose key matches the stored theme; an unknown theme leaves all
        // four unselected.
        buttons[ReadingThemeManager.shared.theme]?.isSelected = true
        buttons.forEach { (key, value) ->
            value.setOnClickListener { button ->
                ReadingThemeManager.shared.theme = key
                // Clearing every button before selecting the tapped one keeps a single theme
                // highlighted.
                buttons.values.forEach { it.isSelected = false }
                button.isSelected = true
            }
        }
    }

    private fun setupFontButton(view: View) {
        val buttons = mutableListOf(
            view.findViewById<TextView>(R.id.font_button_1),
            view.findViewById(R.id.font_button_2),
            view.findViewById(R.id.font_button_3),
            view.findViewById(R.id.font_button_4)
        )
        buttons.forEach {
            it.setOnClickListener {
                it as TextView
                // A button with no text leaves the font unchanged.
                val font = it.text ?: return@setOnClickListener
                ReadingThemeManager.shared.font = font.toString()
                updateFontState(buttons)
            }
        }
        // Syncs the highlight once at setup, so the stored font shows as selected when the popup
        // opens.
        updateFontState(buttons)
    }

    private fun updateFontState(buttons: List<TextView>) {
        buttons.forEach {
            // A button is selected when the stored font name equals its label.
            it.isSelected = ReadingThemeManager.shared.font == it.text
        }
    }
}
