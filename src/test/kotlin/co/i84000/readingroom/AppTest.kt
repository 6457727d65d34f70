/*
 * Gives each Robolectric test class a shared base. Before every test it resets the user's state.
 * It also offers helpers that launch activities, follow pushed screens, tap or touch views by
 * their text, post page messages and wait on background work. The helpers that act end with
 * Host.settle(), so the main looper has run their results before the next assertion.
 */
package co.i84000.readingroom

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.pages.entry.FragmentContainerActivity
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.reading.WebViewViewController
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

/** The tests' base: a fresh user state, the books server stand-in, and the host's moves. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetApp() {
        // Providers start before anything reads preferences. Preferences are cleared before the
        // server URL is written, since clearing them afterwards would drop that URL.
        Host.startProviders()
        defaultSharedPreferences().edit().clear().commit()
        Host.useBooksServer()
        // A manifest written into the served folder by an earlier test is removed, so each test
        // starts from the same served files.
        File(Host.serverFolder, "manifest.v2.json").delete()
        // Each user table is emptied by name, so these names have to match the tables in
        // UserDataDataBase.
        listOf("lastreading", "bookmark", "bookReadingState", "bookQuotes").forEach {
            UserDataDataBase.shared.exec("delete from $it")
        }
        // Pops every intent an earlier test left queued, so started() and pushed() see only this
        // test's.
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    /**
     * setup() takes the activity through create, start and resume to visible. The settle then lets
     * queued background results land.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { Host.settle() }

    /** The screen that the last startFragment/push opened, started as the host starts it. */
    fun pushed(): FragmentContainerActivity {
        // nextStartedActivity consumes the intent it returns, so successive calls follow pushed
        // screens one by one, in the order they were pushed.
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull("a pushed screen", intent)
        return launch(FragmentContainerActivity::class.java, intent)
    }

    fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> FragmentActivity.shown(): T =
        supportFragmentManager.findFragmentById(R.id.fragment_container) as T

    /**
     * A null view gives an empty list, so a missing view fails an assertion on its contents
     * instead of crashing.
     */
    fun texts(view: View?): List<String> = view?.let { Host.texts(it) } ?: emptyList()

    /** Taps the first view below root whose texts hold the given text and that takes taps. */
    fun tap(root: View, text: String) {
        // The search is depth-first, parent before children. A clickable row wins over the text
        // view inside it, because the row's texts already include its child's.
        fun find(view: View): View? {
            if (view.isClickable && Host.texts(view).any { it.contains(text) }) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        val view = find(root)
        assertNotNull("a view showing $text", view)
        view!!.performClick()
        Host.settle()
    }

    /** Touches the middle of the shown word, as a finger does, whatever view below it takes the tap. */
    fun touch(activity: Activity, word: String) {
        // Unlike tap, this matches the whole text exactly and checks only that it is shown. The
        // view need not take clicks, because the touch goes to the window and whatever sits on top
        // there handles it.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == word -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val view = find(activity.window.decorView)
        assertNotNull("a shown $word", view)
        // Window coordinates of the view's top-left corner plus half its size. A 200×48 view at
        // (0, 100) is touched at (100, 124).
        val at = IntArray(2).also { view!!.getLocationInWindow(it) }
        val x = at[0] + view!!.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        // Both events share one down time and one event time, so the pair reads as a tap with no
        // hold.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, y, 0))
        }
        Host.settle()
    }

    /** Posts a page message through the web view's IPC bridge, as the page does. */
    fun post(vc: WebViewViewController, method: String, argument: String? = null) {
        // The object is looked up by the name it was registered under. postMessage is called by
        // reflection, with access forced, since the test holds the object only as an untyped
        // value.
        val ipc = shadowOf(vc.webView).getJavascriptInterface("IPC")
        // The argument is inserted as raw JSON, so a string has to arrive already quoted, as in
        // "\"chapter-2\"".
        val message = if (argument == null) """{"method":"$method"}""" else """{"method":"$method","argument":$argument}"""
        ipc.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(ipc, message)
        Host.settle()
    }

    fun scripts(vc: WebViewViewController): List<String> = Shadow.extract<RecordingWebView>(vc.webView).scripts

    /** Waits, running the main looper, until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        // The limit is ten seconds of wall time. Each miss runs the looper until it has been quiet
        // for 50 ms, so main-thread callbacks from background work still fire while waiting.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Host.settle(50)
        }
    }
}
