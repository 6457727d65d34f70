/*
 * Shows one file's name and lets the user hand that file to another app. The toolbar's navigation
 * button calls pop(). The files button builds an ACTION_SEND intent from the URI and MIME type
 * given to the constructor, then opens a system chooser so the user can pick the receiving app.
 */
package co.i84000.readingroom.pages.reading

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toolbar
import co.i84000.readingroom.R
import co.i84000.readingroom.pages.global.ViewController

class FilesPresentationViewController(private val fileURI: Uri, private val mimeType: String, private val name: String?) :
    ViewController() {

    override val layoutID: Int? get() {
        return R.layout.files_presentation_view_controller
    }

    override fun viewDidLoad() {
        super.viewDidLoad()

        findViewById<TextView>(R.id.file_text_view)?.text = name

        findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
            pop()
        }

        findViewById<View>(R.id.files_button)?.setOnClickListener {
            // Nothing happens if the controller has no activity when the button is tapped.
            val activity = activity ?: return@setOnClickListener

            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, fileURI)
                type = mimeType

                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            }

            activity.startActivity(Intent.createChooser(intent, "Sent to"))
        }
    }
}
