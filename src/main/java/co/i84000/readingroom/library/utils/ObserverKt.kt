@file:JvmName("ObserverKt")

package co.i84000.readingroom.library.utils

/**
 * Lets a lambda subscribe directly by wrapping it in a BlockObserver.
 */
fun <Element> Observable<Element>.subscribe(on: (Element) -> Unit): Disposable =
    subscribe(BlockObserver(on))
