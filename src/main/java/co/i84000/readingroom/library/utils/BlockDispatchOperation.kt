/*
 * Wraps a lambda as an operation, and the lambda receives the operation so it can check
 * cancellation.
 */
package co.i84000.readingroom.library.utils

class BlockDispatchOperation(val action: (DispatchOperation) -> Unit): DispatchOperation() {
    override fun main() {
        action(this)
    }
}
