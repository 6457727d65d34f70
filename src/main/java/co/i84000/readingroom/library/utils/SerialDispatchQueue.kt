/*
 * Runs operations one at a time, in the order they were submitted, on a single background thread.
 */
package co.i84000.readingroom.library.utils

import java.util.concurrent.Executors

class SerialDispatchQueue: DispatchQueue() {

    private val executor = Executors.newSingleThreadExecutor()

    override fun execute(operation: DispatchOperation) {
        executor.execute(operation)
    }

}
