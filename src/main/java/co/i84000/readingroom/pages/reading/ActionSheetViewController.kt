package co.i84000.readingroom.pages.reading

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import co.i84000.readingroom.R

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The defaults give the constructor without arguments that a fragment manager restores with.
 */
class ActionSheetViewController(
        val shareAction:() -> Unit = {},
        val deleteAction:() -> Unit = {},
        val dismissBlock: ()->Unit = {}
): BottomSheetDialogFragment() {

    private var behavior: BottomSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The actions are not saved with the state, so a restored sheet closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val contentView = View.inflate(context, R.layout.action_sheet_view_controller, null)
        dialog.setContentView(contentView)
        // The behavior belongs to the parent container the dialog wraps around the content, so it
        // is looked up only after setContentView.
        this.behavior = BottomSheetBehavior.from(contentView.parent as View)
        contentView.findViewById<TextView>(R.id.share_action_view).setOnClickListener {
            // The action runs before dismiss, so dismissBlock fires after share or delete.
            shareAction()
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.delete_action_view).setOnClickListener {
            deleteAction()
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.cancel_action_view).setOnClickListener {
            dismiss()
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The sheet opens fully expanded; the behavior exists by now because onCreateDialog runs
        // first.
        this.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A cancel, such as back or an outside tap, also ends here, once: Android dismisses right after
     * it cancels.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock()
    }

}
