/*
 * Runs its block on the first dispose only, and later calls do nothing.
 */
package co.i84000.readingroom.library.utils

class BlockDisposer(private var disposeBlock: () -> Unit): Disposable {

    override fun dispose() {
        disposeBlock()
        disposeBlock = {}
    }
}
