/*
 * Keeps the running Application in a static reference and loads the native sqliteX library while
 * constructing it.
 */
package co.i84000.readingroom.pages.entry

import android.app.Application
import android.content.Context

class ReadingRoomApplication: Application() {

    init {
        shared = this

        System.loadLibrary("sqliteX")
    }

    companion object {
        private var shared: ReadingRoomApplication? = null
        /**
         * The !! makes reads before the Application has been constructed throw.
         */
        val applicationContext: Context
            get() = shared!!
    }

}
