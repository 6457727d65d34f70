/*
 * A source that hands Element values to each Observer given to subscribe, returning a Disposable.
 */
package co.i84000.readingroom.library.utils

interface Observable<Element> {
    fun subscribe(observer: Observer<Element>): Disposable
}
