package co.i84000.readingroom.library.utils

fun Disposable.disposedBy(bag: DisposeBag) {
    bag.add(this)
}
