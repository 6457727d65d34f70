/*
 * Replaces the WebView's text-selection menu with Copy, Share, Save Quote and Feedback entries and
 * carries each one out. Copy and Share ask the loaded page's script for the text, which comes back
 * asynchronously as a Base64 JSON string; it is decoded, then placed on the clipboard or handed to
 * a share chooser. Save Quote and Feedback do no work here and are passed to the delegate. Both
 * startActionMode overloads feed the same menu setup.
 */
package co.i84000.readingroom.pages.reading

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.ActionMode
import android.webkit.WebView
import co.i84000.readingroom.library.utils.defaultJson
import kotlin.text.Charsets
import kotlinx.serialization.decodeFromString

class ReadingWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    /**
     * Receives Save Quote and Feedback taps; while it is null those entries do nothing.
     */
    var delegate: ReadingWebViewInterface? = null

    // Use custom action mode

    override fun startActionMode(callback: ActionMode.Callback): ActionMode {
        Log.i("startActionMode", "No type")
        return resolveActionMode(super.startActionMode(callback))

    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode {
        Log.i("startActionMode", "$type")
        return resolveActionMode(super.startActionMode(callback, type))
    }

    private fun resolveActionMode(actionMode: ActionMode): ActionMode {
        // Removes the platform's own entries so only the four below show. Only Copy ends the
        // action mode after its tap; the others leave the selection menu open.
        actionMode.menu.clear()

        actionMode.menu
            .add("Copy")
            .setOnMenuItemClickListener {
                customCopy()
                actionMode.finish()
                true
            }

        actionMode.menu
            .add("Share")
            .setOnMenuItemClickListener {
                customShare()
                true
            }

        actionMode.menu
            .add("Save Quote")
            .setOnMenuItemClickListener {
                highlight()
                true
            }

        actionMode.menu
            .add("Feedback")
            .setOnMenuItemClickListener {
                feedback()
                true
            }

        // invalidateContentRect exists from API 23 on; it asks the framework to recompute where
        // the menu sits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionMode.invalidateContentRect()
        }

        return actionMode
    }

    fun getSelectionMilestoneText(completion: (text: String?) -> Unit) {
        // The completion runs later, from the script's callback, with the decoded text or null.
        evaluateJavascript("getBase64SelectionMilestoneText()") { result: String? ->
            completion(decodeBase64Text(result))
        }
    }

    private fun getShareText(completion: (text: String?) -> Unit) {
        evaluateJavascript("getBase64ShareText()") { result: String? ->
            completion(decodeBase64Text(result))
        }
    }

    /**
     * The page returns the text Base64-encoded, as a JSON string; it is decoded as UTF-8, and a
     * null result, JSON's null included, gives null.
     */
    private fun decodeBase64Text(result: String?): String? {
        // evaluateJavascript hands back the script's value as JSON, so a returned "aGk=" arrives
        // as "\"aGk=\"", is unquoted here, and decodes to "hi".
        val value = result?.let { defaultJson.decodeFromString<String?>(it) } ?: return null
        val decodedBytes = Base64.decode(value, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    private fun customShare() {
        this.getShareText { shareText ->
            if (shareText == null) {
                return@getShareText
            }

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "84000")
                putExtra(Intent.EXTRA_TEXT, shareText)
                // The view's context need not be an Activity, and starting an activity from
                // another kind of context needs a new task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            context?.startActivity(Intent.createChooser(shareIntent, "84000"))
        }
    }

    private fun customCopy() {
        this.getShareText { shareText ->
            if (shareText == null) {
                return@getShareText
            }

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("simple text", shareText)
            clipboard.setPrimaryClip((clip))
        }
    }

    private fun feedback() {
        this.delegate?.webViewWannaFeedback(this)
    }

    private fun highlight() {
        this.delegate?.webViewWannaHighlight(this)
    }
}
