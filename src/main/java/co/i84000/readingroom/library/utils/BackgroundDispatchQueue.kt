/*
 * Runs each operation on a cached thread pool, which reuses idle threads and creates new ones as
 * needed.
 */
package co.i84000.readingroom.library.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class BackgroundDispatchQueue : DispatchQueue() {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    override fun execute(operation: DispatchOperation) {
        executor.execute(operation)
    }
}
