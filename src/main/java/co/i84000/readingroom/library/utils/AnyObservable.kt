package co.i84000.readingroom.library.utils

open class AnyObservable<Element> : Observable<Element> {
    /**
     * Each subscribe gets its own wrapper, so the same observer subscribed twice yields two
     * entries, each removed only by its own disposer.
     */
    private class ObserverContainer<Element>(private val observer: Observer<Element>) : Observer<Element> {
        override fun on(e: Element) {
            observer.on(e)
        }
    }

    private val observers = mutableSetOf<ObserverContainer<Element>>()

    fun push(e: Element) {
        // A copy is walked, so an observer may subscribe or dispose from inside its callback.
        for (container in observers.toList()) {
            container.on(e)
        }
    }

    override fun subscribe(observer: Observer<Element>): Disposable {
        val container = ObserverContainer(observer)
        observers.add(container)
        return BlockDisposer {
            observers.remove(container)
        }
    }
}
