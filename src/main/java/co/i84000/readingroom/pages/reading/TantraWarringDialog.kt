/*
 * Modal dialog built from a fixed layout that ignores outside touches; showDialog centres the
 * window, shows it and binds two buttons to commitAction and closeAction.
 */
package co.i84000.readingroom.pages.reading

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import co.i84000.readingroom.R

class TantraWarringDialog(context: Context): Dialog(context) {

    var commitAction: () -> Unit = {  }
    var closeAction: () -> Unit = {  }

    init {
        setContentView(R.layout.tantra_warring_dialog)
        setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        // Without a window there is nothing to show
        val window = window ?: return
        window.let {
            it.attributes.gravity = Gravity.CENTER
            window.attributes = it.attributes
        }

        show()
        // Listeners read the action properties at click time, so reassigning them after showDialog
        // still applies; neither button dismisses the dialog itself.
        findViewById<View>(R.id.commit_button).setOnClickListener {
            commitAction()
        }

        findViewById<View>(R.id.close_button).setOnClickListener {
            closeAction()
        }
    }
}
