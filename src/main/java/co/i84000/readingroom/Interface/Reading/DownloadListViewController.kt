/*
 * Shows a bottom sheet for a book with three actions: download the PDF, download the EPUB, or
 * share a web link. A download hands the URL to the system DownloadManager, then registers a
 * Receiver on the application context. The Receiver waits for that download's completion broadcast
 * and opens the saved file in FilesPresentationViewController with the chosen MIME type. Sharing
 * builds a URL from the book's toh value and sends it through the system chooser. The sheet
 * dismisses itself once a download is queued or a share begins.
 */
package co.i84000.readingroom.Interface.Reading

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.startFragment
import co.i84000.readingroom.pages.global.applicationContext
import co.i84000.readingroom.pages.global.BookDescription
import co.i84000.readingroom.pages.reading.FilesPresentationViewController

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DownloadListViewController(
    val book: BookDescription
) : BottomSheetDialogFragment() {
    /**
     * Set in onCreateDialog from the sheet's container so that onStart can expand it; it stays
     * null until the dialog has been created.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val contentView = View.inflate(context, R.layout.download_list_view_controller, null)
        dialog.setContentView(contentView)
        // The inflated view's parent is the container that carries the BottomSheetBehavior, so the
        // lookup only works after setContentView has attached the content.
        behavior = BottomSheetBehavior.from(contentView.parent as View)
        contentView.findViewById<View>(R.id.pdf_text_view).setOnClickListener {
            // A missing link makes download return at once, and the sheet stays open.
            download(book.link?.pdf, "application/pdf")
        }
        contentView.findViewById<View>(R.id.epub_text_view).setOnClickListener {
            download(book.link?.epub, "application/epub+zip")
        }
        contentView.findViewById<View>(R.id.share_url_text_view).setOnClickListener {
            shareURL()
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully expanded rather than at its collapsed peek height.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun shareURL() {
        // Dismisses before the chooser starts, so the sheet is not left behind it.
        this.dismiss()
        val urlString = "https://texts.example/translation/toh${book.toh}.html"
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Text Archive")
            putExtra(Intent.EXTRA_TEXT, urlString)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.also { intent ->
            startActivity(Intent.createChooser(intent, "Text Archive"))
        }
    }

    /**
     * Queues urlString with the DownloadManager and arranges for the finished file to open in the
     * viewer. It returns without any effect if the URL is null or the system service is not a
     * DownloadManager.
     */
    private fun download(urlString: String?, type: String) {
        if (urlString == null) {
            return
        }
        val url = Uri.parse(urlString)
        if (url == null) {
            return
        }
        // The last path segment becomes the display name: ".../files/book.pdf" gives "book.pdf",
        // and a URL ending in "/" gives an empty name.
        val filename = urlString.split("/").last()
        val downloadManager = applicationContext.getSystemService(Context.DOWNLOAD_SERVICE)
        if (downloadManager !is DownloadManager) {
            return
        }
        val request = DownloadManager.Request(url)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle("Downloading $filename")
        // This id is the only link between the request and its later completion broadcast, and
        // Receiver filters broadcasts on it.
        val id = downloadManager.enqueue(request)
        val filter = IntentFilter().apply {
            addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        }
        // Registered on the application context so the receiver outlives the dismissed sheet.
        // context!! needs the fragment to still be attached, which holds because dismiss comes
        // after this line.
        applicationContext.registerReceiver(Receiver(context!!, id, downloadManager, type, filename), filter)
        val toast = Toast.makeText(applicationContext, "Downloading $filename", Toast.LENGTH_SHORT)
        toast.show()
        this.dismiss()
    }

    /**
     * Carries everything needed to open one finished download after the sheet is gone; content is
     * the context used to start the viewer fragment.
     */
    class Receiver(
        val content: Context,
        val id: Long,
        val downloadManager: DownloadManager,
        val mimeType: String,
        val name: String?
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Another download's completion is not this one's.
            if (intent == null || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                return
            }
            // The receiver removes itself on its own download's broadcast, so it acts at most
            // once.
            applicationContext.unregisterReceiver(this)
            if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                // The completion broadcast also fires for failed or cancelled downloads; in that
                // case getUriForDownloadedFile returns null and nothing is opened.
                val uri = downloadManager.getUriForDownloadedFile(id)
                if (uri == null) {
                    return
                }
                val viewController = FilesPresentationViewController(uri, mimeType, name)
                startFragment(content, viewController)
            }
        }
    }
}
