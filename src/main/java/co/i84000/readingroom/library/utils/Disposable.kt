package co.i84000.readingroom.library.utils

interface Disposable {
    fun dispose()
}
