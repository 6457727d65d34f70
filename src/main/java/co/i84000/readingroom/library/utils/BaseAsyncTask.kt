/*
 * Adapts AsyncTask so that subclasses only implement run, which executes on the background thread.
 */
package co.i84000.readingroom.library.utils

import android.os.AsyncTask

abstract class BaseAsyncTask : AsyncTask<Unit, Unit, Unit>() {

    protected override fun doInBackground(vararg params: Unit) {
        run()
    }

    abstract fun run()
}
