package co.i84000.readingroom.library.utils

/**
 * Receives each Element pushed by the Observable it subscribed to.
 */
interface Observer<Element> {
    fun on(element: Element)
}
