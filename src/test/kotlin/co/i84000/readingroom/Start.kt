package co.i84000.readingroom

import android.content.Intent
import android.net.Uri
import co.i84000.readingroom.pages.entry.BookReadingActivity
import co.i84000.readingroom.pages.entry.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the app in its host, Robolectric. Not part of the test run; README names the
 * command. With -Dlink=<url> it opens that link in BookReadingActivity instead of the launcher.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        File("src/test/resources/server/manifest.v2.json").copyTo(File(Host.serverFolder, "manifest.v2.json"), true)
        Host.startProviders()
        Host.useBooksServer()
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val controller = if (link == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(BookReadingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        controller.setup()
        Host.settle(1000)
        val activity = controller.get()
        activity.findViewById<android.view.View>(R.id.close_launchVideoButton)?.takeIf { it.isShown }?.let {
            println("The intro video shows on this first launch; closing it")
            it.performClick()
            Host.settle()
        }
        println("Shown on screen:")
        Host.texts(activity.window.decorView).forEach { println("  $it") }
        val png = File("target/start.png")
        Host.savePng(activity, png)
        println("Window saved as ${png.absolutePath}")
    }
}
