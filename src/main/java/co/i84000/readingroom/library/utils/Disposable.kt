/*
 * Defines the disposal contract, plus disposedBy, which hands a disposable to a DisposeBag.
 */
package co.i84000.readingroom.library.utils

interface Disposable {
    fun dispose()
}

fun Disposable.disposedBy(bag: DisposeBag) {
    bag.add(this)
}
