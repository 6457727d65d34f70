/*
 * Adapts a lambda to the Observer interface and forwards each element to it.
 */
package co.i84000.readingroom.library.utils

class BlockObserver<Element>(private val _on: (Element) -> Unit) : Observer<Element> {
    override fun on(e: Element) {
        _on(e)
    }
}
