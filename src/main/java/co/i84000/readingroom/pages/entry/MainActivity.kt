/*
 * The launcher screen adds the tabbed MainViewController, refreshes the book collection each time
 * the screen starts, and plays an introduction video only on the first launch. While the video
 * overlay is visible, onPause stores the playback position and onResume seeks back to it and plays
 * again. Hiding the overlay, by its close button or when the video ends, stops both lifecycle
 * hooks from touching the video.
 */
package co.i84000.readingroom.pages.entry

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import co.i84000.readingroom.R
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.pages.global.BookCollectionManager

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, MainViewController())
                .commit()
        }

        showIntroductionIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including each return from another activity, not only at
        // creation.
        BookCollectionManager.shared.update()
    }

    /**
     * This stays null until the first pause while the video is visible, so the first onResume
     * starts the video without seeking.
     */
    private var launchVideoPosition: Int? = null
    override fun onPause() {
        super.onPause()

        // The visibility check limits pause handling to the time the overlay is showing.
        if (findViewById<View>(R.id.video_view_container).visibility == View.VISIBLE) {
            val vv = findViewById<VideoView>(R.id.video_view)
            launchVideoPosition = vv.currentPosition
            vv.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        if (findViewById<View>(R.id.video_view_container).visibility == View.VISIBLE) {
            val vv = findViewById<VideoView>(R.id.video_view)
            launchVideoPosition?.let{vv.seekTo(it)}
            vv.start()
        }
    }

    private fun showIntroductionIfNeeded() {
        val key = "MainActivity.IntroductionShowed"

        val sharedPreferences = defaultSharedPreferences()

        // The flag is written just below, right after playback begins, so leaving mid-video still
        // counts as shown and the video does not return.
        val done = sharedPreferences.getBoolean(key, false)
        if (done) return

        val container = findViewById<View>(R.id.video_view_container)
        container.visibility = View.VISIBLE
        val vv = findViewById<VideoView>(R.id.video_view)
        vv.setVideoURI(Uri.parse("android.resource://co.i84000.readingroom/${R.raw.launch}"))
        vv.start()
        // When the first video frame renders, the view's background is cleared so the frames show
        // through. Returning true marks every info event as handled.
        vv.setOnPreparedListener { mp ->
            mp.setOnInfoListener { _: MediaPlayer?, what: Int, _: Int ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    vv.setBackgroundColor(Color.TRANSPARENT)
                }
                true
            }
        }
        findViewById<ImageView>(R.id.close_launchVideoButton).setOnClickListener {
            container.visibility = View.GONE
        }
        vv.setOnCompletionListener {
            container.visibility = View.GONE
        }

        // apply writes asynchronously and does not block the UI thread.
        sharedPreferences.edit()
            .putBoolean(key, true)
            .apply()
    }

}
