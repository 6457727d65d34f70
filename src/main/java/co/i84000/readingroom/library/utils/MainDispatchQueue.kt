/*
 * Runs each operation on the Android main thread by posting it to a main-looper Handler.
 */
package co.i84000.readingroom.library.utils

import android.os.Handler
import android.os.Looper

class MainDispatchQueue: DispatchQueue() {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(operation: DispatchOperation) {
        handler.post(operation)
    }

}
