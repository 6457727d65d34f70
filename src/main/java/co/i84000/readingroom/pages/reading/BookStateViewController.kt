/*
 * Shows a bottom sheet for setting a book's reading list state to Reading Now, Want to Read or
 * Finished. onCreateDialog inflates the layout and styles each row: a state that is set gets a red
 * "Remove from" label and a trash icon, and a state that is not set gets a tinted icon. Each row's
 * click listener makes that state exclusive by toggling it and clearing the other two on the
 * shared bookState. It then saves through UserDataDataBase.shared.changeBookState, dismisses the
 * sheet, shows a toast and logs an analytics event. onStart expands the sheet through the behavior
 * captured in onCreateDialog.
 */
package co.i84000.readingroom.pages.reading

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.BookReadingState
import co.i84000.readingroom.pages.global.UserDataDataBase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class BookStateViewController(
    val tohID: String,
    val bookState: BookReadingState,
): BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateDialog and read in onStart. The safe call in onStart skips the expand
     * while this is still null.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val contentView = View.inflate(
            context, R.layout.book_state_view_controller, null)
        dialog.setContentView(contentView)
        // The behavior must come from the container that holds the content, not from the inflated
        // view itself. That parent exists only after setContentView on the line above.
        val sheetContainer = contentView.parent as View

        behavior = BottomSheetBehavior.from(sheetContainer)

        // Tint for the icons of states that are not set; states that are set show the red trash
        // icon instead.
        val defaultColor = Color.parseColor("#306883")

        // Only rows whose state is set have their label replaced; rows for states that are not set
        // keep the layout's own text.
        if (bookState.isReadingNow) {
            contentView.findViewById<TextView>(R.id.reading_now_text_view).apply {
                text = "Remove from Reading Now"
                setTextColor(Color.RED)
            }
            contentView.findViewById<ImageView>(R.id.reading_now_image).apply {
                setImageResource(R.drawable.red_trash)
            }
        } else {
            contentView.findViewById<ImageView>(R.id.reading_now_image).apply {
                setColorFilter(defaultColor)
            }
        }

        if (bookState.isWantToRead) {
            contentView.findViewById<TextView>(R.id.want_to_read_text_view).apply {
                text = "Remove from Want to Read"
                setTextColor(Color.RED)
            }
            contentView.findViewById<ImageView>(R.id.want_to_read_image).apply {
                setImageResource(R.drawable.red_trash)
            }
        } else {
            contentView.findViewById<ImageView>(R.id.want_to_read_image).apply {
                setColorFilter(defaultColor)
            }
        }

        if (bookState.isFinished) {
            contentView.findViewById<TextView>(R.id.finished_text_view).apply {
                text = "Remove from Finished"
                setTextColor(Color.RED)
            }
            contentView.findViewById<ImageView>(R.id.finished_image).apply {
                setImageResource(R.drawable.red_trash)
            }
        } else {
            contentView.findViewById<ImageView>(R.id.finished_image).apply {
                setColorFilter(defaultColor)
            }
        }

        contentView.findViewById<View>(R.id.reading_now_view).setOnClickListener {
            // isReadingNow is read before the other two states are cleared. For example, tapping
            // this row while Want to Read is set gives Reading Now on and Want to Read off.
            bookState.apply {
                isReadingNow = !isReadingNow
                isFinished = false
                isWantToRead = false
            }
            // bookState is changed in place, so any other holder of the same object sees the new
            // flags as well as the stored copy.
            UserDataDataBase.shared.changeBookState(tohID, bookState)
            dismiss()
            // The toast reads the flag after the toggle, so true means the row was just switched
            // on.
            showToast(bookState.isReadingNow, "Reading Now")

            Firebase.analytics.logEvent("Favorite_choose_ReadingNow") {
                param("platform", "Android")
            }
        }

        contentView.findViewById<View>(R.id.want_to_read_view).setOnClickListener {

            // The same exclusive rule applies here: a book marked Finished becomes Want to Read
            // only, and a second tap while Want to Read is set leaves all three states off.
            bookState.apply {
                isReadingNow = false
                isFinished = false
                isWantToRead = !isWantToRead
            }
            UserDataDataBase.shared.changeBookState(tohID, bookState)
            dismiss()

            showToast(bookState.isWantToRead, "Want To Read")
            Firebase.analytics.logEvent("Favorite_choose_WantToRead") {
                param("platform", "Android")
            }
        }

        contentView.findViewById<View>(R.id.is_finished_view).setOnClickListener {

            // Tapping Finished while Reading Now is set gives Finished on and the other two off.
            bookState.apply {
                isReadingNow = false
                isFinished = !isFinished
                isWantToRead = false
            }
            UserDataDataBase.shared.changeBookState(tohID, bookState)
            dismiss()
            showToast(bookState.isFinished, "Finished")

            Firebase.analytics.logEvent("Favorite_choose_Finished") {
                param("platform", "Android")
            }
        }


        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start of the fragment, so the sheet opens fully expanded rather than at
        // its peek height.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * For example, showToast(true, "Finished") shows "Marked as Finished", and false gives
     * "Unmarked from Finished".
     */
    private fun showToast(state: Boolean, actionName: String) {
        val text = if (state) {
            "Marked as $actionName"
        } else {
            "Unmarked from $actionName"
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
