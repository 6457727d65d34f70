package co.i84000.readingroom.library.utils

/**
 * Holds disposables until dispose() disposes them all at once.
 */
class DisposeBag {
    private val disposables = mutableListOf<Disposable>()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.forEach { it.dispose() }
        disposables.clear()
    }
}
