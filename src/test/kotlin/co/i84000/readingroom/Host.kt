package co.i84000.readingroom

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.stubs.BooksServer
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the start and the tests share: the books server stand-in and a settled main looper. */
object Host {
    val serverFolder = File("target/books-server").apply { mkdirs() }
    val server: BooksServer by lazy { BooksServer(serverFolder).start() }

    /** Starts the content providers that the manifest declares, as a device does at launch. */
    fun startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "co.i84000.readingroom.firebaseinitprovider")
    }

    /** Points the app's manifest setting at the stand-in, on this machine. */
    fun useBooksServer() {
        defaultSharedPreferences().edit()
            .putString("BookCollectionManager.manifestURL", server.manifestURL)
            .commit()
    }

    /**
     * Runs the main looper, frames included, until the app's background queues have had nothing
     * to post for a while.
     */
    fun settle(quietMillis: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        var quietSince = System.currentTimeMillis()
        val end = quietSince + 10_000
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle) quietSince = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(16))
            if (System.currentTimeMillis() - quietSince > quietMillis) return
            Thread.sleep(10)
        }
    }

    /** The texts of the shown views, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun savePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
