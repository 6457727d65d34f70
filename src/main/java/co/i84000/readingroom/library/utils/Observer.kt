/*
 * Observers receive each element through on; the extension lets a plain lambda subscribe by
 * wrapping it in BlockObserver.
 */
package co.i84000.readingroom.library.utils

interface Observer<Element> {
    fun on(element: Element)
}

fun <Element> Observable<Element>.subscribe(on: (Element) -> Unit): Disposable =
    subscribe(BlockObserver(on))
