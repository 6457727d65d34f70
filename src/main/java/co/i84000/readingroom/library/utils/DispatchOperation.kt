/*
 * A Runnable with a lock-guarded cancel flag: run checks the flag once before calling main, so
 * cancelling after main has started does not stop it.
 */
package co.i84000.readingroom.library.utils

abstract class DispatchOperation : Runnable {

    private var _isCancelled = false
    private val mLock = Object()

    fun isCancelled(): Boolean {
        synchronized(mLock) {
            return _isCancelled
        }
    }

    fun cancel() {
        synchronized(mLock) {
            _isCancelled = true
        }
    }

    abstract fun main()

    override fun run() {
        if (isCancelled()) return
        main()
    }
}
