/*
 * Shows a book's info page in a web view and connects it to native actions. viewDidLoad prepares
 * the book's assets and description, loads the local info.html and hides the view. When the page
 * reports it is ready, the book JSON is pushed in and the favourite icon is refreshed. The view
 * becomes visible only after the page reports that its content has loaded. Messages from the page
 * lead to the delegate opening or closing the book, or to share and reading-state dialogs. Changes
 * in the shared book-state observable re-run the favourite check.
 */
package co.i84000.readingroom.pages.reading

import android.util.Base64
import android.view.View
import co.i84000.readingroom.R
import co.i84000.readingroom.Interface.Reading.DownloadListViewController
import co.i84000.readingroom.library.utils.defaultJson
import co.i84000.readingroom.library.utils.subscribe
import co.i84000.readingroom.pages.global.BookDescription
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.UserDataDataBase
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject

class BookOverViewViewController(
    private val bookItem: BookItem,
    private val showOnReadingPage: Boolean = false
) : WebViewViewController() {

    private val bookAssetsManager by lazy { BookAssetsManager.shared }
    private var bookAssets: BookAssets? = null
    private var bookDescription :BookDescription? = null

    /**
     * Each assignment, even one with an unchanged value, tells the page which favourite icon to
     * show.
     */
    private var isStarred = false
        set(value) {
            field = value
            if (value == true) {
                invoke("changeInfoPageFavoriteButtonIconSolid")
            } else {
                invoke("changeInfoPageFavoriteButtonIconOutline")
            }
        }

    var delegate: BookOverViewViewControllerDelegate? = null
    override val layoutID: Int? get() {
        return R.layout.book_over_view_view_controller
    }

    override fun viewDidLoad() {
        super.viewDidLoad()
        bookAssets = bookAssetsManager.getBookAssets(bookItem = bookItem)
        bookDescription = bookItem.makeBookDescription()
        loadUrl("file:///android_asset/webview/info.html")

        // The view stays hidden until onInfoPageContentLoaded, so a half-filled page is never
        // shown.
        webView.visibility = View.GONE

        // Keeps the favourite icon in step with reading-state changes made anywhere else in the
        // app.
        UserDataDataBase.shared
            .bookStateObservable
            .subscribe {
                updateStarredState()
            }
    }

    private fun loadBookInfo() {
        // The book JSON is Base64-encoded, then JSON-encoded as a quoted string, so it can sit
        // inside the JavaScript literal without further escaping.
        val params = Base64.encodeToString(
            bookItem.json.encodeToByteArray(),
            Base64.DEFAULT
        )?.let { defaultJson.encodeToString(it) }

        // The result looks like
        // javascript:window.invokeIPC({"method":"loadInfoPageContent","argument":"<base64>"}).
        var code = "javascript:window.invokeIPC({\"method\":\"loadInfoPageContent\""
        if(params!=null){
            code += ",\"argument\":$params"
        }
        code += "})"
        run(code)

        // When opened from the reading page, the button always reads Continue; otherwise it
        // depends on whether a last reading exists for this toh.
        if(showOnReadingPage){
            invoke("changeInfoPageStartButtonToContinue")
        }else{
            UserDataDataBase.shared
                .lastReading(toh = bookItem.toh) { lastReading ->
                    if (lastReading == null) {
                        invoke("changeInfoPageContinueButtonToStart")
                    } else {
                        invoke("changeInfoPageStartButtonToContinue")
                    }
                }
        }
    }

    override fun didReceiveMessage(method: String, body: JsonObject) {
        super.didReceiveMessage(method, body)

        // The method strings must match what the page sends exactly, including their
        // capitalisation; any other method is ignored here after super has handled it.
        when (method) {
            "onInfoPageFavoriteClicked" -> onInfoPageFavoriteClicked()
            "onInfoPageSummaryReadMoreCLicked" -> onInfoPageSummaryReadMoreClicked()
            "onInfoPageIntroductionReadMoreCLicked" -> onInfoPageIntroductionReadMoreClicked()
            "onInfoPageShareClicked" -> onInfoPageShareClicked()
            "onInfoPageStartClicked" -> onInfoPageStartClicked()
            "onInfoPageClose" -> onInfoPageCloseClicked()
            "onInfoPageReady" -> onInfoPageReady()
            "onInfoPageContentLoaded" -> onInfoPageContentLoaded()
            else -> {}
        }
    }

    private fun updateStarredState() {
        UserDataDataBase.shared.readingState(bookItem.toh) { state ->
            isStarred = state.isFinished || state.isReadingNow || state.isWantToRead
        }
    }

    /**
     * The content and the icon are pushed only once the page has sent this signal, not from
     * viewDidLoad.
     */
    private fun onInfoPageReady() {
        loadBookInfo()
        updateStarredState()
    }

    private fun onInfoPageContentLoaded() {
        webView.visibility = View.VISIBLE
    }

    /**
     * Asks the delegate to open the book at the "summary" content file.
     */
    private fun onInfoPageSummaryReadMoreClicked() {
        open(
            location = Location(
                contents = PageContentParams(
                    filename = "summary"
                )
            )
        )
    }

    private fun onInfoPageIntroductionReadMoreClicked() {
        open(
            location = Location(
                contents = PageContentParams(
                    filename = "introduction"
                )
            )
        )
    }

    private fun onInfoPageCloseClicked() {
        delegate?.bookOverViewViewControllerDidClose(this)
    }

    /**
     * A null location names no page, unlike the summary and introduction handlers.
     */
    private fun onInfoPageStartClicked() {
        open(
            location = null
        )
    }

    private fun onInfoPageShareClicked() {
        showShare()
    }


    private fun open(location: Location?) {
        // Does nothing if viewDidLoad has not yet set bookAssets.
        val bookAssets:BookAssets = this.bookAssets?: return
        this.delegate?.bookOverViewViewControllerDidSelected(this, bookAssets, location)
    }

    private fun showShare() {
        // Does nothing if viewDidLoad has not yet set bookDescription.
        val bookDescription = this.bookDescription?:return
        DownloadListViewController(bookDescription).show(childFragmentManager,"download")
    }

    private fun onInfoPageFavoriteClicked() {
        // The dialog is built with the state returned by the callback; the analytics event below
        // is logged on every click, apart from that callback.
        UserDataDataBase.shared.readingState(bookItem.toh) { state ->
            val bookStateViewController = BookStateViewController(bookItem.toh, state)
            bookStateViewController.show(childFragmentManager, "bookstate")
        }
        Firebase.analytics.logEvent(name = "Favorite_click_favorite_button") {
            param("platform", "Android")
        }
    }

}
