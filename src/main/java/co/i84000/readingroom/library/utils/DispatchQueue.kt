/*
 * Base class for queues that execute operations: async wraps a plain lambda in a
 * BlockDispatchOperation, and the companion holds two shared instances, with global backed by
 * BackgroundDispatchQueue.
 */
package co.i84000.readingroom.library.utils

abstract class DispatchQueue {

    companion object {
        val main: DispatchQueue = MainDispatchQueue()
        val global: DispatchQueue = BackgroundDispatchQueue()
    }

    fun async(dispatchItem: () -> Unit) {
        execute(BlockDispatchOperation { dispatchItem() })
    }

    abstract fun execute(operation: DispatchOperation)
}
